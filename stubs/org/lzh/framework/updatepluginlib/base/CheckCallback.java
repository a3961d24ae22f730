// Stand-in for UpdatePlugin's CheckCallback: what the update check reports.
package org.lzh.framework.updatepluginlib.base;

import org.lzh.framework.updatepluginlib.model.Update;

public interface CheckCallback {
    void onCheckStart();

    void hasUpdate(Update update);

    void noUpdate();

    void onCheckError(Throwable t);

    void onCheckIgnore(Update update);

    void onUserCancel();
}
