package android.voldp.support.cardview;

import android.content.Context;
import android.support.v7.widget.CardView;
import android.util.AttributeSet;

/**
 * The support library's CardView under the name the card widgets extend.
 */
public class HCardView extends CardView {
	public HCardView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}
}
