/*
 * Checks that UmengAnalytics.init stores the app key and channel and picks the page mode from its
 * flag: false gives MANUAL and true gives AUTO. This is read from the SDK's static fields. The
 * second call runs on a worker thread, and the main looper is drained before checking, so work
 * posted from there has run.
 */
package app.ui;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.umeng.analytics.MobclickAgent;
import com.umeng.commonsdk.UMConfigure;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class UmengAnalyticsTest {
    @Test
    public void initRecordsKeyChannelAndPageModeFromAnyThread() throws Exception {
        UmengAnalytics.init("key1", "ch1", false);
        assertEquals("key1 ch1 MANUAL", UMConfigure.appKey + " " + UMConfigure.channel + " " + MobclickAgent.pageMode);

        Thread worker = new Thread(() -> UmengAnalytics.init("key2", "ch2", true));
        worker.start();
        worker.join();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("key2 ch2 AUTO", UMConfigure.appKey + " " + UMConfigure.channel + " " + MobclickAgent.pageMode);
    }
}
