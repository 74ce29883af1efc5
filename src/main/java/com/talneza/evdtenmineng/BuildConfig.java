package com.talneza.evdtenmineng;

public final class BuildConfig {
    public static final String APPLICATION_ID = "com.talneza.evdtenmineng";
    public static final String BUILD_TYPE = "release";
    public static final boolean DEBUG = Boolean.parseBoolean("false");
    public static final String VERSION_NAME = "0.992 (re)";
    public static final int VERSION_CODE = 71;
}
