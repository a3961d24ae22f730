/*
 * Wraps a FancyButton in a LinearBox control and forwards text, icon, icon size and color changes
 * to it. The factory methods create the button when none is given, build the wrapper and then call
 * onInitControlContent, so they return a wrapper whose content is already initialized. Each setter
 * applies its change at once when called on the UI thread. From other threads it posts the same
 * call through AppContext.sRunOnUiThread and may return before the change is applied. Any
 * exception thrown by the button is caught and dropped, so callers never learn of a failure.
 */
package app.ui;

import android.content.Context;

import app.ui2.AppContext;
import app.ui2.ImageControl;
import app.ui2.LinearBox;
import app.ui2.TextControl;

public class FancyButtonView extends LinearBox {
	//<editor-fold desc="Fields">
	private TextControl volText;
    private ImageControl volImage;
    private TextControl volImageText;
    //</editor-fold>

	//<editor-fold desc="Construction">
	public FancyButtonView(){
		super();
	}

	public FancyButtonView(Context context, FancyButton instance){
		this(context, instance, null);
	}
	public FancyButtonView(Context context, FancyButton instance, Object tag){
		super(context, instance, tag);
	}

	public static FancyButtonView sNewInstance(Context context){
		return sNewInstanceAndAttachView(context, new FancyButton(context));
	}
	public static FancyButtonView sNewInstance(Context context, Object tag){
		return sNewInstanceAndAttachView(context, new FancyButton(context), tag);
	}
	public static FancyButtonView sNewInstanceAndAttachView(Context context,
												   FancyButton instance){
		return sNewInstanceAndAttachView(context, instance, null);
	}
	public static FancyButtonView sNewInstanceAndAttachView(Context context,
													   FancyButton view, Object tag){
		FancyButtonView result = new FancyButtonView(context, view, tag);
		// This runs only after the constructor has attached the button, so the content
		// initialization can already see the view.
		result.onInitControlContent(context, tag);
		return result;
	}
    //</editor-fold>

	//<editor-fold desc="View access">
	public FancyButton GetFancyButton(){
		// The cast throws ClassCastException if the base view is not a FancyButton; inside the
		// setters that exception is caught and ignored.
		return (FancyButton) GetView();
	}
	//</editor-fold>

	//<editor-fold desc="FancyButton methods">
	public void setButtonText(final String text){
		// The posted Runnable captures the text and looks the button up again when it runs, so it
		// acts on whatever GetView returns at that later time.
		if(AppContext.sIsUiThread()){
			try{
				GetFancyButton().setText(text);
			} catch(Exception ex) { }
		} else {
			AppContext.sRunOnUiThread(new Runnable() {
				@Override
				public void run() {
					try{
						GetFancyButton().setText(text);
					} catch(Exception ex) { }
				}
			});
		}
	}
	public void setButtonIcon(final String fontChar){
		if(AppContext.sIsUiThread()){
			try{
				GetFancyButton().setIconResource(fontChar);
			} catch(Exception ex) { }
		} else {
			AppContext.sRunOnUiThread(new Runnable() {
				@Override
				public void run() {
					try{
						GetFancyButton().setIconResource(fontChar);
					} catch(Exception ex) { }
				}
			});
		}
	}
	/**
	 * The size is passed to setFontIconSize unchanged, with no range check here.
	 */
	public void setIconSize(final int size){
		if(AppContext.sIsUiThread()){
			try{
				GetFancyButton().setFontIconSize(size);
			} catch(Exception ex) { }
		} else {
			AppContext.sRunOnUiThread(new Runnable() {
				@Override
				public void run() {
					try{
						GetFancyButton().setFontIconSize(size);
					} catch(Exception ex) { }
				}
			});
		}
	}
	public void setButtonBackgroundColor(final int color){
		if(AppContext.sIsUiThread()){
			try{
				GetFancyButton().setBackgroundColor(color);
			} catch(Exception ex) { }
		} else {
			AppContext.sRunOnUiThread(new Runnable() {
				@Override
				public void run() {
					try{
						GetFancyButton().setBackgroundColor(color);
					} catch(Exception ex) { }
				}
			});
		}
	}

	public void setFocusBackgroundColor(final int color){
		if(AppContext.sIsUiThread()){
			try{
				GetFancyButton().setFocusBackgroundColor(color);
			} catch(Exception ex) { }
		} else {
			AppContext.sRunOnUiThread(new Runnable() {
				@Override
				public void run() {
					try{
						GetFancyButton().setFocusBackgroundColor(color);
					} catch(Exception ex) { }
				}
			});
		}
	}
	//</editor-fold>

	//<editor-fold desc="Initialization">
	@Override
	protected void onInitView(Context context, Object tag) {
		super.onInitView(context, tag);
		// The wrapper is made clickable only after the base setup has finished, so it receives
		// clicks.
		setClickable(true);
	}
	//</editor-fold>
}
