/*
 * Holds the version name, version code, download URL and tips from an update check, all as strings
 * fixed at construction and read through getters.
 */
package com.velmeria.sunnyrun.domain;

/**
 * 更新服务器返回的版本信息
 */
public class UpdateInfo {

    private String versionName;
    private String versionCode;
    private String updateUrl;
    private String updateTips;

    public UpdateInfo(String versionName, String versionCode, String updateUrl, String updateTips) {
        this.versionName = versionName;
        this.versionCode = versionCode;
        this.updateUrl = updateUrl;
        this.updateTips = updateTips;
    }

    public String getVersionName() {
        return versionName;
    }

    public String getUpdateUrl() {
        return updateUrl;
    }

    public String getUpdateTips() {
        return updateTips;
    }
}
