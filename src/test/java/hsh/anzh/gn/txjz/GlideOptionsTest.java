/*
 * Checks two image paths. Compressing a drawable to PNG bytes keeps its pixels, and those bytes,
 * loaded through a Glide request with disk caching off and high priority, arrive at a bitmap
 * target with the original width. NATIVE graphics mode gives bitmaps real pixel data, so decoding
 * and comparing pixels means something.
 */
package hsh.anzh.gn.txjz;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Looper;

import com.bumptech.glide.GenericRequestBuilder;
import com.bumptech.glide.RequestManager;

import java.util.Collections;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import app.image.ImageLoader;
import teltalix.com.R;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class GlideOptionsTest {
    @Test
    public void compressesTheLogoToPngAndLoadsItBackThroughGlide() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        byte[] png = ImageLoader.loadCompressed(R.drawable.log, 1);
        Bitmap logo = ImageLoader.loadBitmap(R.drawable.log);
        // The pixel at (20, 20) of the PNG decoded again must equal the same pixel of the bitmap
        // loaded directly.
        assertEquals(logo.getPixel(20, 20), BitmapFactory.decodeByteArray(png, 0, png.length).getPixel(20, 20));

        AtomicReference<Bitmap> loaded = new AtomicReference<>();
        // Glide.with() has overloads for the support Fragment, which is not on the class path.
        GenericRequestBuilder request = new RequestManager(activity, listener -> listener.onStart(), Collections::emptySet).load(png).asBitmap();
        // The two options are applied in turn to the same builder, and the builder each call
        // returns is what gets loaded.
        request = GlideOptions.applyPriority(GlideOptions.applyDiskCacheStrategy(request, GlideOptions.CACHE_NONE), GlideOptions.PRIORITY_HIGH);
        GlideOptions.loadInto(request, new BitmapTarget() {
            @Override
            public void onBitmapReady(Bitmap bitmap) {
                loaded.set(bitmap);
            }
        });
        // Glide hands results to the main thread, so every 50 ms the main looper is idled, for up
        // to 100 rounds (about five seconds), stopping as soon as the target holds a bitmap.
        for (int i = 0; i < 100 && loaded.get() == null; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(logo.getWidth(), loaded.get().getWidth());
    }
}
