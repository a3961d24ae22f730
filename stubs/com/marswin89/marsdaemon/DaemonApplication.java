// Stand-in for marsdaemon (keep-alive library, not served on Maven Central): tells the listener which daemon process started; spawns no process.
package com.marswin89.marsdaemon;

import android.app.Application;
import android.content.Context;

public abstract class DaemonApplication extends Application {
    protected abstract DaemonConfigurations getDaemonConfigurations();

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        DaemonConfigurations configurations = getDaemonConfigurations();
        if (configurations != null && configurations.LISTENER != null) {
            String process = getProcessName();
            if (configurations.PERSISTENT_CONFIG.PROCESS_NAME.equals(process)) {
                configurations.LISTENER.onPersistentStart(base);
            } else if (configurations.DAEMON_ASSISTANT_CONFIG.PROCESS_NAME.equals(process)) {
                configurations.LISTENER.onDaemonAssistantStart(base);
            }
        }
        attachBaseContextByDaemon(base);
    }

    public void attachBaseContextByDaemon(Context base) {
    }
}
