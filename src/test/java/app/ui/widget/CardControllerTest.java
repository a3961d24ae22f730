/*
 * Checks that setCardBackgroundColor reaches the wrapped card widget, read back as the default
 * colour of the card's background colour state list.
 */
package app.ui.widget;

import static org.junit.Assert.assertEquals;

import android.app.Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CardControllerTest {
    @Test
    public void setsTheCardBackgroundColour() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        CardController card = CardController.sNewInstance(activity);
        activity.setContentView(card.GetView());
        card.setCardBackgroundColor(0xFF336699);
        assertEquals(0xFF336699, card.GetCardWidget().getCardBackgroundColor().getDefaultColor());
    }
}
