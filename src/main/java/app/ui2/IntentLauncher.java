/*
 * Starts an activity from the given context, passing the options bundle only when one is given and
 * otherwise using the plain startActivity overload.
 */
package app.ui2;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

public class IntentLauncher {

    static public void startActivityWithOptions(final Context inContext, final Intent inIntent, final Bundle inOptions) {
        if (inOptions == null) {
            inContext.startActivity(inIntent);
        } else {
            inContext.startActivity(inIntent, inOptions);
        }
    }
}
