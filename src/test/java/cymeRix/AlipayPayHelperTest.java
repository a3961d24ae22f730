/*
 * Feeds result messages straight into AlipayPayHelper's handler and checks what reaches the
 * pay-result handler. Only what=1 is reported, with the registered tag 7, a paid flag that is true
 * only when resultStatus is "9000", and the result text.
 */
package cymeRix;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AlipayPayHelperTest {
    @Test
    public void onlyStatus9000IsReportedAsPaid() {
        List<String> seen = new ArrayList<>();
        AlipayPayHelper pay = new AlipayPayHelper();
        pay.setPayResultHandler((s, tag, ok, result) -> { seen.add(tag + " " + ok + " " + result); return 0; }, 7);
        // Messages go to the helper's handler, and idling the main looper delivers them in the
        // order sent.
        pay.mHandler.obtainMessage(1, Map.of("resultStatus", "9000", "result", "paid")).sendToTarget();
        pay.mHandler.obtainMessage(1, Map.of("resultStatus", "6001", "result", "")).sendToTarget();
        // Without a resultStatus entry the payment counts as not paid, but its result text is
        // still passed on.
        pay.mHandler.obtainMessage(1, Map.of("result", "none")).sendToTarget();
        // A message with what=2 produces no callback, even with status "9000".
        pay.mHandler.obtainMessage(2, Map.of("resultStatus", "9000")).sendToTarget();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(List.of("7 true paid", "7 false ", "7 false none"), seen);
    }
}
