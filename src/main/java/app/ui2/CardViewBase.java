package app.ui2;

import android.content.Context;
import android.widget.GridView;

/**
 * The grid that GridViewWrapper wraps.
 */
public class CardViewBase extends GridView {
    public CardViewBase(Context inContext) {
        super(inContext);
    }
}
