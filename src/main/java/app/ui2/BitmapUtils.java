/*
 * Decodes bitmaps from the app's own resources through the shared Application, and writes bitmaps
 * to a stream in a format chosen by number.
 */
package app.ui2;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.OutputStream;

public class BitmapUtils {
    /**
     * Decodes an app resource; inSampleSize below 2 keeps the full size. Null when the resource
     * is not a bitmap.
     */
    public static Bitmap decodeResource(int inResId, int inSampleSize) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // A value of 4 decodes at a quarter of the width and height, one sixteenth of the pixels.
        // The decoder works in powers of two.
        options.inSampleSize = inSampleSize;
        return BitmapFactory.decodeResource(AppContext.sGetApp().getResources(), inResId, options);
    }

    /**
     * inFormat is a Bitmap.CompressFormat ordinal (0 JPEG, 1 PNG, 2 WEBP). False on a null bitmap
     * or an unknown format.
     */
    public static boolean compress(Bitmap inBitmap, int inFormat, int inQuality, OutputStream outStream) {
        try {
            // An out-of-range index and a null bitmap both throw runtime exceptions, and the catch
            // turns them into false. For example, inFormat 7 gives false without writing anything.
            // Quality runs 0 to 100.
            return inBitmap.compress(Bitmap.CompressFormat.values()[inFormat], inQuality, outStream);
        } catch (RuntimeException e) {
            return false;
        }
    }
}
