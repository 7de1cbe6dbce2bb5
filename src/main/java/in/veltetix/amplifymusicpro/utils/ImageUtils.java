/*
 * Makes a blurred drawable from a bitmap: it scales the picture down, copies its pixels into an
 * int array, blurs them with repeated row and column box passes, and wraps the result in a new
 * ARGB_8888 bitmap. clamp repeats the edge pixels, so the blur window never reads outside a line.
 */
package in.veltetix.amplifymusicpro.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;

public class ImageUtils {

    private static final int BLUR_RADIUS = 8;

    /**
     * Shrinks the bitmap by inSampleSize and blurs it (three box blur passes, close to a gaussian).
     */
    public static BitmapDrawable createBlurredImageFromBitmap(Bitmap bitmap, Context context, int inSampleSize) {
        // Both sides stay at least 1, and an inSampleSize of 0 or less counts as 1. For example, a
        // 400x300 bitmap with inSampleSize 4 gives 100x75.
        int w = Math.max(1, bitmap.getWidth() / Math.max(1, inSampleSize));
        int h = Math.max(1, bitmap.getHeight() / Math.max(1, inSampleSize));
        Bitmap small = Bitmap.createScaledBitmap(bitmap, w, h, true);
        int[] pixels = new int[w * h];
        small.getPixels(pixels, 0, w, 0, 0, w, h);
        int[] tmp = new int[w * h];
        // Each pass blurs rows from pixels into tmp, then columns from tmp back into pixels, so
        // the result always ends up in pixels.
        for (int pass = 0; pass < 3; pass++) {
            boxBlur(pixels, tmp, w, h, 1, w);
            boxBlur(tmp, pixels, h, w, w, 1);
        }
        Bitmap blurred = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        blurred.setPixels(pixels, 0, w, 0, 0, w, h);
        return new BitmapDrawable(context.getResources(), blurred);
    }

    /**
     * Averages each pixel with its neighbours along one axis: lines of length len, one step apart
     * inside a line and lineStep apart between lines.
     */
    private static void boxBlur(int[] in, int[] out, int len, int lines, int step, int lineStep) {
        // The window spans 2r+1 pixels. A line shorter than 9 gets a smaller r, and a line of
        // length 1 gets r = 0, which is a plain copy.
        int r = Math.min(BLUR_RADIUS, len - 1);
        for (int line = 0; line < lines; line++) {
            int base = line * lineStep;
            int a = 0, red = 0, g = 0, b = 0;
            for (int i = -r; i <= r; i++) {
                int p = in[base + clamp(i, len) * step];
                a += p >>> 24; red += (p >> 16) & 0xff; g += (p >> 8) & 0xff; b += p & 0xff;
            }
            int n = 2 * r + 1;
            // This is a sliding sum: after pixel i is written, the sums gain pixel i+r+1 and lose
            // pixel i-r, so each pixel costs constant work. With r = 8, every output is a 17-pixel
            // sum divided by 17.
            for (int i = 0; i < len; i++) {
                out[base + i * step] = (a / n) << 24 | (red / n) << 16 | (g / n) << 8 | (b / n);
                int pIn = in[base + clamp(i + r + 1, len) * step];
                int pOut = in[base + clamp(i - r, len) * step];
                a += (pIn >>> 24) - (pOut >>> 24);
                red += ((pIn >> 16) & 0xff) - ((pOut >> 16) & 0xff);
                g += ((pIn >> 8) & 0xff) - ((pOut >> 8) & 0xff);
                b += (pIn & 0xff) - (pOut & 0xff);
            }
        }
    }

    private static int clamp(int i, int len) {
        return i < 0 ? 0 : (i >= len ? len - 1 : i);
    }
}
