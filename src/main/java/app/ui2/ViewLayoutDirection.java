/*
 * Gives callers names for the two View layout-direction constants.
 */
package app.ui2;

import android.view.View;

/**
 * Holds the platform layout-direction values, left-to-right then right-to-left.
 */
public class ViewLayoutDirection 
{
    public static final int LTR = View.LAYOUT_DIRECTION_LTR;
    public static final int RTL = View.LAYOUT_DIRECTION_RTL;
}
