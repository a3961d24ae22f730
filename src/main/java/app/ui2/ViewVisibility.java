/*
 * Repeats Android's three View visibility constants under identical names.
 */
package app.ui2;

import android.view.View;

public class ViewVisibility 
{
    public static final int VISIBLE = View.VISIBLE;
    public static final int INVISIBLE = View.INVISIBLE;
    public static final int GONE = View.GONE;
}
