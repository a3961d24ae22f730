/*
 * Builds a horizontal LinearLayout of two TextViews, with the icon glyph first and the text after,
 * centred. The two colour setters store their value and then rebuild the whole state-list
 * background from both stored colours, so calling them in either order gives the same result.
 */
package app.ui;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.StateListDrawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * A button made of an icon glyph and a text side by side, whose background takes the focus colour
 * while it is pressed or focused.
 */
public class FancyButton extends LinearLayout {
	private final TextView iconView;
	private final TextView textView;
	/**
	 * Both colours start at 0, a transparent ColorDrawable, until set.
	 */
	private int backgroundColor;
	private int focusBackgroundColor;

	public FancyButton(Context context) {
		this(context, null);
	}

	public FancyButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		setGravity(Gravity.CENTER);
		iconView = new TextView(context);
		textView = new TextView(context);
		addView(iconView);
		addView(textView);
	}

	public void setText(String text) {
		textView.setText(text);
	}

	/**
	 * The icon is plain text, so the glyph shows only in whatever font the icon view uses.
	 */
	public void setIconResource(String glyph) {
		iconView.setText(glyph);
	}

	/**
	 * The size is in sp.
	 */
	public void setFontIconSize(int size) {
		iconView.setTextSize(TypedValue.COMPLEX_UNIT_SP, size);
	}

	@Override
	public void setBackgroundColor(int color) {
		backgroundColor = color;
		updateBackground();
	}

	public void setFocusBackgroundColor(int color) {
		focusBackgroundColor = color;
		updateBackground();
	}

	private void updateBackground() {
		StateListDrawable background = new StateListDrawable();
		// A StateListDrawable uses the first matching state set, so the empty set must stay last
		// as the fallback; placed first, it would match every state.
		background.addState(new int[] {android.R.attr.state_pressed}, new ColorDrawable(focusBackgroundColor));
		background.addState(new int[] {android.R.attr.state_focused}, new ColorDrawable(focusBackgroundColor));
		background.addState(new int[0], new ColorDrawable(backgroundColor));
		setBackground(background);
	}
}
