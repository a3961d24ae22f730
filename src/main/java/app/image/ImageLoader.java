package app.image;

import android.graphics.Bitmap;

import app.ui2.BitmapUtils;

public class ImageLoader
{
    public static byte[] loadCompressed(int id, int size)
    {
        // Quality is fixed at 100; size goes through to the compressor.
        return BitmapCompressor.compressToBytes(loadBitmap(id), 100, size);
    }

    public static Bitmap loadBitmap(int id)
    {
        return BitmapUtils.decodeResource(id, -1);
    }
}
