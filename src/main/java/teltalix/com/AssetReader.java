/*
 * Loads a whole asset from the app's asset manager into a byte array: readAssetBytes opens the
 * named asset and hands the stream to copyLarge, which pumps it into an in-memory buffer.
 */
package teltalix.com;

import app.ui2.AppContext;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * 资源文件读写
 */
public class AssetReader
{
    ///4k 缓冲区
    //读取资源文件流入流出
    public static long copyLarge(InputStream input, OutputStream output) throws IOException {
        // Copies 4 KB at a time until read returns -1 and returns the total byte count. A
        // 10000-byte stream may arrive as 4096 + 4096 + 1808. Neither stream is closed here, so
        // the caller owns both.
        byte[] buffer = new byte[4096];
        int n = 0;
        long count = 0;
        while (-1 != (n = input.read(buffer))) {
            output.write(buffer, 0, n);
            count += n;
        }
        return count;
    }

    /// 读取文件
    public static byte[] readAssetBytes(String name)
    {
        InputStream asset = null;

        try
        {
            asset = AppContext.sGetApp().getAssets().open(name);
        }
        catch (Exception openError)
        {
        }

        ByteArrayOutputStream buffer = new ByteArrayOutputStream();

        if(asset == null)
        {
            // Null means the asset could not be opened. A failure while copying instead returns
            // whatever bytes were already buffered, possibly none.
            return null;
        }

        try (InputStream in = asset)
        {
            copyLarge(in, buffer);
        }
        catch (Exception copyError)
        {
        }

        return buffer.toByteArray();
    }
}
