/*
 * Part of the ChipCloud replacement: told when a tap checks or unchecks a chip.
 */
package fisk.chipcloud;

public interface ChipListener {
    void chipCheckedChange(int index, boolean checked, boolean userClick);
}
