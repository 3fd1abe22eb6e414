/*
 * Exposes the generated BuildConfig constants through static getters: package name, version name
 * and code, component list and id, commit id and build id.
 */
package com.aliyun.allinone;

public class SDKInfo {

    public static String getPackageName() {
        return BuildConfig.LIBRARY_PACKAGE_NAME;
    }

    public static String getVersionName() {
        return BuildConfig.VERSION_NAME;
    }

    public static long getVersionCode() {
        return BuildConfig.VERSION_CODE;
    }

    public static String getComponentList() {
        return BuildConfig.COMPONENT_LIST;
    }

    public static String getComponentId() {
        return BuildConfig.COMPONENT_ID;
    }

    public static String getCommitID() {
        return BuildConfig.COMMIT_ID;
    }

    public static String getBuildId() {
        return BuildConfig.BUILD_ID;
    }
}
