/*
 * Holds app-wide constants: a version number, the package identifier, and base web addresses that
 * image, store and video links are built on by appending to them.
 */
package com.talneza.evdtenmineng.custom;

public class GlobalData {

    public static final int versionCode = 71;

    public static final String applicationId = "com.talneza.evdtenmineng";
    public static final String baseURL = "https://cdn.lessons.example/";
    public static final String baseURLForMainImage = baseURL + "images/main/";
    public static final String shortenGooglePlayUrl = "https://applink.example/app";
    public static final String baseYoutubeURL = "https://youtube.com/watch?v=";
}
