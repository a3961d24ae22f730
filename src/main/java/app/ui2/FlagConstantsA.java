package app.ui2;

import android.view.View;

/**
 * Holds the platform layout-direction values, left-to-right then right-to-left.
 */
public class FlagConstantsA 
{
    public static final int VALUE_ZERO = View.LAYOUT_DIRECTION_LTR;
    public static final int VALUE_ONE = View.LAYOUT_DIRECTION_RTL;
}
