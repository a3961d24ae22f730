package app.ui.widget;

import android.content.Context;
import android.support.v7.widget.CardView;
import android.util.AttributeSet;

/**
 * Passes null attributes and style 0 down the constructor chain to CardView.
 */
public class CardWidget extends CardView {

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
