// Stand-in for UpdatePlugin's UpdateConfig: the one global update setup that UpdateBuilder reads.
package org.lzh.framework.updatepluginlib;

import org.lzh.framework.updatepluginlib.base.CheckCallback;
import org.lzh.framework.updatepluginlib.base.DownloadCallback;
import org.lzh.framework.updatepluginlib.base.UpdateParser;
import org.lzh.framework.updatepluginlib.base.UpdateStrategy;

public class UpdateConfig {
    private static final UpdateConfig config = new UpdateConfig();

    /**
     * Fields left unset stay null in this stub, unlike the library, which falls back to its
     * default notifiers and update strategy.
     */
    String url;
    UpdateParser updateParser;
    CheckCallback checkCallback;
    DownloadCallback downloadCallback;
    CheckNotifier checkNotifier;
    InstallNotifier installNotifier;
    UpdateStrategy updateStrategy;

    public static UpdateConfig getConfig() {
        return config;
    }

    public UpdateConfig setUrl(String url) {
        this.url = url;
        return this;
    }

    public UpdateConfig setUpdateParser(UpdateParser updateParser) {
        this.updateParser = updateParser;
        return this;
    }

    public UpdateConfig setCheckCallback(CheckCallback checkCallback) {
        this.checkCallback = checkCallback;
        return this;
    }

    public UpdateConfig setDownloadCallback(DownloadCallback downloadCallback) {
        this.downloadCallback = downloadCallback;
        return this;
    }

    public UpdateConfig setCheckNotifier(CheckNotifier checkNotifier) {
        this.checkNotifier = checkNotifier;
        return this;
    }

    public UpdateConfig setInstallNotifier(InstallNotifier installNotifier) {
        this.installNotifier = installNotifier;
        return this;
    }

    public UpdateConfig setUpdateStrategy(UpdateStrategy updateStrategy) {
        this.updateStrategy = updateStrategy;
        return this;
    }
}
