package com.brilazo.puleva_libro2;

public final class BuildConfig {
    public static final boolean DEBUG = false;
    public static final String APPLICATION_ID = "com.brilazo.puleva_libro2";
    public static final String BUILD_TYPE = "release";
    public static final String FLAVOR = "Mobile";
    public static final int VERSION_CODE = 27;
    public static final String VERSION_NAME = "2.3";
}
