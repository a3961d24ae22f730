/*
 * Encodes a Bitmap into an in-memory byte array through BitmapUtils.compress, passing the format
 * and quality through unchanged.
 */
package app.image;

import android.graphics.Bitmap;

import hsh.Java.jb.OutputStreams;
import app.ui2.BitmapUtils;

import java.io.ByteArrayOutputStream;

public class BitmapCompressor
{
    public static byte[] compressToBytes(Bitmap image, int quality, int format)
    {
        // The stream starts with a capacity of 1 and grows as the encoder writes bytes.
        ByteArrayOutputStream baos = new ByteArrayOutputStream(1);
        BitmapUtils.compress(image, format, quality, baos);
        byte[] bitmapBuffer = baos.toByteArray();
        OutputStreams.closeQuietly(baos);
        return bitmapBuffer;
    }
}
