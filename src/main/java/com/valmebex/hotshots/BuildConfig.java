package com.valmebex.hotshots;

public final class BuildConfig {
    public static final boolean DEBUG = false;
    public static final String APPLICATION_ID = "com.valmebex.hotshots";
    public static final String BUILD_TYPE = "release";
    public static final String FLAVOR = "full";
    public static final int VERSION_CODE = 9;
    public static final String VERSION_NAME = "10.6.0";
}
