/*
 * Parses the update-check JSON into the remote version fields and also holds the installed
 * version, which RCTAppUpdater fills in through the setters before comparing codes. Version code,
 * name and download URL come from the first entry of the "apks" array, while the byte size comes
 * from the top-level "binary" object.
 */
package com.solmebex.yumeiadv.rct;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 版本信息类
 * */
class FirVersionInfo {

    private String versionName;
    private int versionCode;
    private String localVersionName;
    private int localVersionCode;
    private String installUrl;
    private int fsize;

    public FirVersionInfo(String json) throws JSONException {
        try {
            JSONObject versionJson = new JSONObject(json);
            // Only the first entry is read; an empty array makes get(0) throw JSONException, which
            // the constructor logs and rethrows.
            JSONObject latestVersion = (JSONObject)versionJson.getJSONArray("apks").get(0);
            versionCode = latestVersion.getInt("versionCode");
            versionName = latestVersion.getString("versionName");
            installUrl = latestVersion.getJSONObject("downloadUrl").getString("url");
            fsize = versionJson.getJSONObject("binary").getInt("fsize");
        } catch (JSONException e) {
            e.printStackTrace();
            throw e;
        }
    }

    public String getVersionName() {
        return versionName;
    }

    public int getVersionCode() {
        return versionCode;
    }

    public void setLocalVersionCode(int versionCode) {
        localVersionCode = versionCode;
    }

    public void setLocalVersionName(String versionName) {
        localVersionName = versionName;
    }

    public String getLocalVerionName() {
        return localVersionName ;
    }

    public int getLocalVersionCode() {
        return localVersionCode;
    }

    public String getInstallUrl() {
        return installUrl;
    }

    public int getFileLength() {
        return fsize;
    }
}
