/*
 * Renders a WaveHeaderView into a bitmap before and after raising its progress, and checks that
 * the centre pixel turns from transparent to painted.
 */
package app.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class WaveHeaderViewTest {
    @Test
    public void drawsTheWavesUpToTheProgress() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        WaveHeaderView header = WaveHeaderView.sNewInstance(activity);
        // Two waves, each given as five comma-separated numbers.
        header.setWaves(new String[] {"0,0,1,1,-20", "50,10,1.2,1,15"});
        View view = header.GetView();
        // The view is measured and laid out at 200x100, matching the bitmap, so it has a size
        // before drawing.
        view.measure(View.MeasureSpec.makeMeasureSpec(200, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(100, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 200, 100);

        header.setProgress(0.0);
        assertEquals(0, draw(view).getPixel(100, 50));
        header.setProgress(1.0);
        assertNotEquals(0, draw(view).getPixel(100, 50));
    }

    /**
     * Draws into a fresh ARGB bitmap, which starts fully transparent (0), so any non-zero pixel
     * came from the view.
     */
    private static Bitmap draw(View view) {
        Bitmap bitmap = Bitmap.createBitmap(200, 100, Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        return bitmap;
    }
}
