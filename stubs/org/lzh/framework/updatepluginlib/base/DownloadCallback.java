// Stand-in for UpdatePlugin's DownloadCallback: what the download of a new version reports.
package org.lzh.framework.updatepluginlib.base;

import java.io.File;

public interface DownloadCallback {
    void onDownloadStart();

    void onDownloadProgress(long total, long progress);

    void onDownloadComplete(File file);

    void onDownloadError(Throwable t);
}
