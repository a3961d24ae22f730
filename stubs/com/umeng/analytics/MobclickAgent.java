// Stand-in for the Umeng analytics SDK (not served on Maven Central): it records the page mode and reported errors and sends nothing.
package com.umeng.analytics;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

public class MobclickAgent {
    public enum PageMode { AUTO, MANUAL }

    public static PageMode pageMode;
    public static final List<Throwable> reportedErrors = new ArrayList<>();

    public static void setPageCollectionMode(PageMode mode) {
        pageMode = mode;
    }

    public static void reportError(Context context, Throwable error) {
        reportedErrors.add(error);
    }
}
