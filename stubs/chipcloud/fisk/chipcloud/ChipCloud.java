/*
 * Small working replacement for the ChipCloud library (not served by any registry here): each
 * chip is a TextView added to the given FlexboxLayout, checked and unchecked by a tap in the
 * config's colours. A tap tells the listener; setChecked checks a chip without telling it.
 */
package fisk.chipcloud;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.android.flexbox.FlexboxLayout;

import java.util.ArrayList;
import java.util.List;

public class ChipCloud {

    public enum SelectMode { multi }

    private final Context context;
    private final FlexboxLayout layout;
    private final ChipCloudConfig config;
    private final List<Boolean> checked = new ArrayList<>();
    private ChipListener listener;

    public ChipCloud(Context context, FlexboxLayout layout, ChipCloudConfig config) {
        this.context = context;
        this.layout = layout;
        this.config = config;
    }

    public void setListener(ChipListener listener) {
        this.listener = listener;
    }

    public void addChip(String label) {
        final int index = checked.size();
        TextView chip = new TextView(context);
        chip.setText(label);
        chip.setPadding(24, 12, 24, 12);
        ViewGroup.MarginLayoutParams params = new FlexboxLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        params.setMargins(8, 8, 8, 8);
        chip.setLayoutParams(params);
        chip.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                show(index, !checked.get(index));
                if (listener != null) {
                    listener.chipCheckedChange(index, checked.get(index), true);
                }
            }
        });
        checked.add(false);
        layout.addView(chip);
        show(index, false);
    }

    public void setChecked(int index) {
        show(index, true);
    }

    private void show(int index, boolean isChecked) {
        checked.set(index, isChecked);
        TextView chip = (TextView) layout.getChildAt(index);
        chip.setBackgroundColor(isChecked ? config.checkedChipColor : config.uncheckedChipColor);
        chip.setTextColor(isChecked ? config.checkedTextColor : config.uncheckedTextColor);
    }
}
