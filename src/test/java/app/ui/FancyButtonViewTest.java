/*
 * Builds a FancyButtonView wrapper, sets its text, icon, icon size and two background colours,
 * then inspects the underlying FancyButton. The icon sits in child 0 and the caption in child 1.
 * The background is state-dependent: the normal colour at rest, and the focus colour once the view
 * is pressed.
 */
package app.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class FancyButtonViewTest {
    @Test
    public void showsTextAndIconAndTakesTheFocusColourWhenPressed() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        FancyButtonView button = FancyButtonView.sNewInstance(activity);
        button.setButtonText("Menu");
        button.setButtonIcon("\u22ee");
        // An icon size of 22 shows up as a text size of exactly 22 on the icon view.
        button.setIconSize(22);
        button.setButtonBackgroundColor(0xFF112233);
        button.setFocusBackgroundColor(0xFF445566);
        FancyButton view = button.GetFancyButton();
        activity.setContentView(view);

        TextView icon = (TextView) view.getChildAt(0);
        assertEquals("\u22ee", icon.getText().toString());
        assertEquals(22f, icon.getTextSize(), 0f);
        assertEquals("Menu", ((TextView) view.getChildAt(1)).getText().toString());
        assertTrue(view.isClickable());
        // The background's current drawable is a ColorDrawable whose colour tracks the pressed
        // state, so setPressed(true) switches it to the focus colour.
        assertEquals(0xFF112233, ((ColorDrawable) view.getBackground().getCurrent()).getColor());
        view.setPressed(true);
        assertEquals(0xFF445566, ((ColorDrawable) view.getBackground().getCurrent()).getColor());
    }
}
