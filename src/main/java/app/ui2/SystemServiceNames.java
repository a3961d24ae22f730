/*
 * Gives short aliases for six Android Context system-service name strings, each equal to its
 * Context constant and usable with getSystemService.
 */
package app.ui2;

import android.content.Context;

public class SystemServiceNames
{
    public static final String WIFI = Context.WIFI_SERVICE;
    public static final String POWER = Context.POWER_SERVICE;
    public static final String PHONE = Context.TELEPHONY_SERVICE;
    public static final String FINGERPRINT = Context.FINGERPRINT_SERVICE;
    public static final String INPUT_METHOD = Context.INPUT_METHOD_SERVICE;
    public static final String LOCATION = Context.LOCATION_SERVICE;
}
