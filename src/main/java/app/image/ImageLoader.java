package app.image;

import android.graphics.Bitmap;

import app.ui2.BitmapUtils;

public class ImageLoader
{
    public static byte[] loadCompressed(int id, int format)
    {
        // Quality is fixed at 100; format goes through to the compressor.
        return BitmapCompressor.compressToBytes(loadBitmap(id), 100, format);
    }

    public static Bitmap loadBitmap(int id)
    {
        return BitmapUtils.decodeResource(id, -1);
    }
}
