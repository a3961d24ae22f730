/*
 * Extends app startup to run Umeng's pre-initialisation after the base AppContext onAppCreate.
 */
package teltalix.com;

import com.umeng.commonsdk.UMConfigure;

import app.ui2.AppContext;

public class AppInitializer extends AppContext {
	public AppInitializer() {

	}

	@Override
	public void onAppCreate() {
		super.onAppCreate();
		UMConfigure.preInit(sGetApp(), "YOUR_UMENG_APPKEY", "Voldev");
	}

}
