/*
 * Supplies the equalizer preset names to a spinner, using one item layout for both the closed view
 * and the open list.
 */
package in.veltetix.amplifymusicpro.adapters;

import android.content.Context;
import android.widget.ArrayAdapter;

import java.util.List;

/**
 * The equalizer's preset names for its spinner, shown in the given item layout (a TextView), closed
 * and open.
 */
public class CustomEQSpinner extends ArrayAdapter<String> {

    public CustomEQSpinner(Context context, int layout, List<String> presets) {
        super(context, layout, presets);
        // The drop-down reuses the closed layout, so the open rows look like the selected one.
        setDropDownViewResource(layout);
    }
}
