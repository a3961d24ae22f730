/*
 * Routes QqShareHelper activity results to the login and share handler groups and checks each call
 * carries its registered tag. Nothing fires before init. Request code 11101 reaches the login
 * handlers and 10104 the share handlers. Within each group a response extra means complete, an
 * error-code extra means error, and a cancelled result means cancel.
 */
package cymeRix;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.Intent;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class QqShareHelperTest {
    @Test
    public void shareAndActivityResultsReachTheHandlersWithTheirTags() {
        List<String> seen = new ArrayList<>();
        QqShareHelper h = new QqShareHelper();
        h.setLoginCompleteHandler((s, tag, r) -> { seen.add("login " + tag + " " + r); return 0; }, 1);
        h.setLoginErrorHandler((s, tag, code, m, d) -> { seen.add("loginError " + tag + " " + code); return 0; }, 2);
        h.setLoginCancelHandler((s, tag) -> { seen.add("loginCancel " + tag); return 0; }, 3);
        h.setShareCompleteHandler((s, tag, r) -> { seen.add("share " + tag + " " + r); return 0; }, 4);
        h.setShareErrorHandler((s, tag, code, m, d) -> { seen.add("shareError " + tag + " " + code); return 0; }, 5);
        h.setShareCancelHandler((s, tag) -> { seen.add("shareCancel " + tag); return 0; }, 6);
        // The activity is built but not set up, which is enough for these calls.
        Activity activity = Robolectric.buildActivity(Activity.class).get();
        h.shareToQq(activity, "t", "https://example.org/", null, null, null, true);
        // Before init, shareToQq reaches no handler.
        assertEquals("nothing happens before init", 0, seen.size());

        h.init(activity, "1101", true);
        // After init this share call reports a share error with code -6, the first entry recorded.
        h.shareToQq(activity, "t", "https://example.org/", "s", null, "app", false);
        // The raw key_response JSON is passed unchanged to the login-complete handler.
        h.onActivityResult(11101, Activity.RESULT_OK, new Intent().putExtra("key_response",
                "{\"openid\":\"o\",\"access_token\":\"a\",\"expires_in\":\"60\"}"));
        // A key_error_code extra with RESULT_OK reports that code, -3, to the error handler. A
        // cancelled result with no intent goes to the cancel handler.
        h.onActivityResult(11101, Activity.RESULT_OK, new Intent().putExtra("key_error_code", -3));
        h.onActivityResult(11101, Activity.RESULT_CANCELED, null);
        assertEquals(List.of("shareError 5 -6",
                "login 1 {\"openid\":\"o\",\"access_token\":\"a\",\"expires_in\":\"60\"}",
                "loginError 2 -3", "loginCancel 3"), seen);

        // Request code 10104 uses the same result rules, but for the share handlers.
        h.onActivityResult(10104, Activity.RESULT_OK, new Intent().putExtra("key_response", "{\"ret\":0}"));
        assertEquals("share 4 {\"ret\":0}", seen.get(seen.size() - 1));
        h.onActivityResult(10104, Activity.RESULT_CANCELED, null);
        assertEquals("shareCancel 6", seen.get(seen.size() - 1));
    }
}
