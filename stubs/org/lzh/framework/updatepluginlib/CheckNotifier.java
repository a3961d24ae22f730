// Stand-in for UpdatePlugin's CheckNotifier: the base of the "new version" dialog; its buttons call sendDownloadRequest or sendUserCancel.
package org.lzh.framework.updatepluginlib;

import android.app.Activity;
import android.app.Dialog;

import org.lzh.framework.updatepluginlib.model.Update;

public abstract class CheckNotifier {
    protected Update update;
    UpdateBuilder builder;

    public abstract Dialog create(Activity activity);

    public final void sendDownloadRequest() {
        builder.download(update);
    }

    public final void sendUserCancel() {
        if (builder.config.checkCallback != null) builder.config.checkCallback.onUserCancel();
    }
}
