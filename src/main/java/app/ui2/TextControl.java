/*
 * Wraps a TextView. Every setter goes through sRunOnUiThread, so it may be called from any thread
 * and applies later when called off the main thread.
 */
package app.ui2;

import android.content.Context;
import android.graphics.Typeface;
import android.util.TypedValue;
import android.widget.TextView;

/**
 * Wraps a TextView.
 */
public class TextControl extends AndroidView {
    public TextControl(Context inContext, TextView inView) {
        super(inContext, inView, null);
    }

    public TextView GetTextView() {
        return (TextView)GetView();
    }

    public void setText(String inText) {
        AppContext.sRunOnUiThread(() -> GetTextView().setText(inText));
    }

    public void setMaxLines(int inLines) {
        AppContext.sRunOnUiThread(() -> GetTextView().setMaxLines(inLines));
    }

    /**
     * The size is in sp.
     */
    public void setTextSize(double inSize) {
        // Scaled sp units follow the user's font-size setting, so a size of 14 shows larger on a
        // device set to large text.
        AppContext.sRunOnUiThread(() -> GetTextView().setTextSize(TypedValue.COMPLEX_UNIT_SP, (float)inSize));
    }

    /**
     * A Typeface style: 0 normal, 1 bold, 2 italic, 3 both.
     */
    public void setTextStyle(int inStyle) {
        // The current typeface is read inside the posted work, so the family already set is kept
        // and only the style changes.
        AppContext.sRunOnUiThread(() -> GetTextView().setTypeface(Typeface.create(GetTextView().getTypeface(), inStyle)));
    }
}
