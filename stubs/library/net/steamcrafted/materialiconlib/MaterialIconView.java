package net.steamcrafted.materialiconlib;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * Stand-in for MaterialIconLib's MaterialIconView: an ImageView that shows its android:src (the
 * library draws icons from its own font, chosen by an attribute the layouts do not set).
 */
public class MaterialIconView extends ImageView {

    public MaterialIconView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
