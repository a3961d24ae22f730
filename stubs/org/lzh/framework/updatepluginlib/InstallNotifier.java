// Stand-in for UpdatePlugin's InstallNotifier: the base of the install prompt; its button calls sendToInstall.
package org.lzh.framework.updatepluginlib;

import android.app.Activity;
import android.app.Dialog;

import java.io.File;

import org.lzh.framework.updatepluginlib.model.Update;

public abstract class InstallNotifier {
    protected Update update;
    protected File file;

    public abstract Dialog create(Activity activity);

    public final void sendToInstall() {
        UpdateBuilder.install(file);
    }
}
