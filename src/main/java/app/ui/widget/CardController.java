/*
 * Wraps a CardWidget in a ViewController so the card can be created, initialised and styled
 * through the app's controller layer. The static factories build the controller around a new or
 * given widget, then call onInitControlContent with the view tag. setCardBackgroundColor applies
 * the colour on the UI thread, at once when already there and posted otherwise, and drops any
 * exception.
 */
package app.ui.widget;

import android.content.Context;

import app.ui2.AppContext;
import app.ui2.ViewController;

/**
 * Controller whose view is always a CardWidget. GetCardWidget relies on this for its cast.
 */
public class CardController extends ViewController {
	public CardController() {

	}

	public CardController(Context aContext, CardWidget aCardView) {
		this(aContext, aCardView, null);
	}

	public CardController(Context aContext, CardWidget aCardView,
			Object aViewTag) {
		super(aContext, aCardView, aViewTag);
	}

	public static CardController sNewInstance(Context aContext) {
		return sNewInstanceAndAttachView(aContext, new CardWidget(aContext),
				null);
	}

	public static CardController sNewInstance(Context aContext, Object aViewTag) {
		return sNewInstanceAndAttachView(aContext, new CardWidget(aContext),
				aViewTag);
	}

	public static CardController sNewInstanceAndAttachView(Context aContext,
			CardWidget aCardView) {
		return sNewInstanceAndAttachView(aContext, aCardView, null);
	}

	public static CardController sNewInstanceAndAttachView(Context aContext,
			CardWidget aCardView, Object aViewTag) {
		CardController controller = new CardController(aContext, aCardView,
				aViewTag);
		controller.onInitControlContent(aContext, aViewTag);
		return controller;
	}
	public CardWidget GetCardWidget(){
		return (CardWidget)GetView();
	}
	/**
	 * The value is a packed ARGB int, as CardView expects; when the call is posted from another
	 * thread, the colour changes only after this method returns.
	 */
	public void setCardBackgroundColor(final int value){
		if (AppContext.sIsUiThread()){
			try {
				GetCardWidget().setCardBackgroundColor(value);
			} catch (Exception e) {
			}
		}
		else {
			AppContext.sRunOnUiThread (new Runnable () { 
				@Override public void run () {
					try {
						GetCardWidget().setCardBackgroundColor(value);
					} catch (Exception e) {
					}
				}
			});
		}
	}
}
