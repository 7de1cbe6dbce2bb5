package pl.droidsonroids.gif;

import android.graphics.drawable.Animatable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;

/**
 * Stand-in for android-gif-drawable's GifDrawable (the library decodes GIFs in native code): shows
 * the image it wraps and tracks whether it runs; an animatable image (an animation-list) is started
 * and stopped with it.
 */
public class GifDrawable extends LayerDrawable implements Animatable {
    private boolean running;

    /**
     * Package-private and wraps a Drawable here, unlike the library's public constructors, which
     * decode GIF data.
     */
    GifDrawable(Drawable image) {
        super(new Drawable[]{image});
    }

    @Override
    public void start() {
        running = true;
        if (getDrawable(0) instanceof Animatable) {
            ((Animatable) getDrawable(0)).start();
        }
    }

    @Override
    public void stop() {
        running = false;
        if (getDrawable(0) instanceof Animatable) {
            ((Animatable) getDrawable(0)).stop();
        }
    }

    @Override
    public boolean isRunning() {
        return running;
    }
}
