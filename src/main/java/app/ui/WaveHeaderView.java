/*
 * Wraps a MultiWaveHeader as an AndroidViewGroup control and forwards wave definitions and
 * progress to it. The factory methods create the header when none is given, build the wrapper and
 * then run onInitControlContent. Each setter applies its change at once on the UI thread or posts
 * it there from other threads, and any exception from the header is caught and ignored.
 */
package app.ui;

import android.content.Context;
import android.text.TextUtils;

import com.scwang.wave.MultiWaveHeader;

import app.ui2.AndroidViewGroup;
import app.ui2.AppContext;

import java.util.Arrays;

public class WaveHeaderView extends AndroidViewGroup {
	//<editor-fold desc="Construction">
	public WaveHeaderView(){
		super();
	}

	public WaveHeaderView(Context context, MultiWaveHeader instance){
		this(context, instance, null);
	}
	public WaveHeaderView(Context context, MultiWaveHeader instance, Object tag){
		super(context, instance, tag);
	}

	public static WaveHeaderView sNewInstance(Context context){
		return sNewInstanceAndAttachView(context, new MultiWaveHeader(context));
	}
	public static WaveHeaderView sNewInstance(Context context, Object tag){
		return sNewInstanceAndAttachView(context, new MultiWaveHeader(context), tag);
	}
	public static WaveHeaderView sNewInstanceAndAttachView(Context context,
															 MultiWaveHeader instance){
		return sNewInstanceAndAttachView(context, instance, null);
	}
	public static WaveHeaderView sNewInstanceAndAttachView(Context context,
															 MultiWaveHeader view, Object tag){
		WaveHeaderView result = new WaveHeaderView(context, view, tag);
		result.onInitControlContent(context, tag);
		return result;
	}
	//</editor-fold>

	//<editor-fold desc="View access">
	public MultiWaveHeader GetWaveView(){
		return (MultiWaveHeader) GetView();
	}
	//</editor-fold>

	//<editor-fold desc="MultiWaveHeader methods">
	public void setWaves(final String[] waves){
		// Null or empty input returns without touching the view, so the previous waves stay in
		// place.
		if(waves == null || waves.length == 0){
			return;
		}
		if(AppContext.sIsUiThread()){
			try{
				// The entries are joined with single spaces, so for {"x", "y z"} the header
				// receives "x y z" and cannot tell an entry's own spaces from the separators.
				GetWaveView().setWaves(TextUtils.join(" ",
						Arrays.asList(waves)));
			} catch(Exception ex) { }
		} else {
			AppContext.sRunOnUiThread(new Runnable() {
				@Override
				public void run() {
					try{
						GetWaveView().setWaves(TextUtils.join(" ",
								Arrays.asList(waves)));
					} catch(Exception ex) { }
				}
			});
		}
	}

	public void setProgress(final double progress){
		if(AppContext.sIsUiThread()){
			try{
				// The double is narrowed to float, so any precision beyond float is lost.
				GetWaveView().setProgress((float) progress);
			} catch(Exception ex) { }
		} else {
			AppContext.sRunOnUiThread(new Runnable() {
				@Override
				public void run() {
					try{
						GetWaveView().setProgress((float) progress);
					} catch(Exception ex) { }
				}
			});
		}
	}
	//</editor-fold>
}
