/*
 * Fixed values for the WeChat entry activities and the update download: the WeChat AppID and
 * package file names.
 */
package com.lorvitro.ylhc;

public class Constants {
    // 微信开放平台分配给本应用的AppID（占位值，发布时换成注册所得的AppID）
    public static final String APP_ID = "wx0000000000000000";

    // 服务器上新版本安装包的文件名
    public static final String APK_NAME = "ylhc.apk";

    // 下载后保存在本地的安装包文件名
    public static final String SAVE_APK_NAME = "ylhc.apk";
}
