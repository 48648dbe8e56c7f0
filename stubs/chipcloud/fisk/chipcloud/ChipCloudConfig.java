/*
 * Part of the ChipCloud replacement: the chips' colours (multi-select is the only mode).
 */
package fisk.chipcloud;

/**
 * Holds the four chip colours that ChipCloud reads; every setter returns this for chaining.
 */
public class ChipCloudConfig {
    int checkedChipColor, checkedTextColor, uncheckedChipColor, uncheckedTextColor;

    public ChipCloudConfig selectMode(ChipCloud.SelectMode selectMode) {
        return this;
    }

    public ChipCloudConfig checkedChipColor(int color) {
        checkedChipColor = color;
        return this;
    }

    public ChipCloudConfig checkedTextColor(int color) {
        checkedTextColor = color;
        return this;
    }

    public ChipCloudConfig uncheckedChipColor(int color) {
        uncheckedChipColor = color;
        return this;
    }

    public ChipCloudConfig uncheckedTextColor(int color) {
        uncheckedTextColor = color;
        return this;
    }
}
