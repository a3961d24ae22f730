package app.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.voldp.support.cardview.HCardView;

/**
 * Passes null attributes and style 0 down the constructor chain to HCardView.
 */
public class CardWidget extends HCardView {

	public CardWidget(Context context) {
		this(context, null);
	}

	public CardWidget(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public CardWidget(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}
}
