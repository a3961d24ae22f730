// Stand-in for UpdatePlugin's Update: one version offered by the update server.
package org.lzh.framework.updatepluginlib.model;

public class Update {
    private String updateContent;
    private String updateUrl;
    private String versionName;
    private int versionCode;
    private boolean forced;

    public String getUpdateContent() {
        return updateContent;
    }

    public void setUpdateContent(String updateContent) {
        this.updateContent = updateContent;
    }

    public String getUpdateUrl() {
        return updateUrl;
    }

    public void setUpdateUrl(String updateUrl) {
        this.updateUrl = updateUrl;
    }

    public String getVersionName() {
        return versionName;
    }

    public void setVersionName(String versionName) {
        this.versionName = versionName;
    }

    public int getVersionCode() {
        return versionCode;
    }

    public void setVersionCode(int versionCode) {
        this.versionCode = versionCode;
    }

    /**
     * In this stub, forced can be set but nothing reads it back, since there is no getter; the
     * library's Update exposes it through isForced().
     */
    public void setForced(boolean forced) {
        this.forced = forced;
    }
}
