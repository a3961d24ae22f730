/*
 * Wraps an ImageView and routes each change through AppContext.sRunOnUiThread. The setters may
 * therefore be called from any thread; off the main thread they take effect later.
 */
package app.ui2;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

/**
 * Wraps an ImageView.
 */
public class ImageControl extends AndroidView {
    public ImageControl(Context inContext, ImageView inView) {
        super(inContext, inView, null);
    }

    private ImageView imageView() {
        return (ImageView)GetView();
    }

    public void setImageResource(int inResId) {
        AppContext.sRunOnUiThread(() -> imageView().setImageResource(inResId));
    }

    public void setImageDrawable(Drawable inDrawable) {
        AppContext.sRunOnUiThread(() -> imageView().setImageDrawable(inDrawable));
    }

    /**
     * On: the image is fitted into the view keeping its ratio; off: shown at its own size, centred.
     */
    public void setAutoScale(boolean inAuto) {
        AppContext.sRunOnUiThread(() -> {
            // Adjusting bounds lets the view resize to the image's aspect ratio, which FIT_CENTER
            // then fills. CENTER never scales, so an image larger than the view is cropped at its
            // edges.
            imageView().setAdjustViewBounds(inAuto);
            imageView().setScaleType(inAuto ? ImageView.ScaleType.FIT_CENTER : ImageView.ScaleType.CENTER);
        });
    }
}
