package com.obrevik.imp;

public final class BuildConfig {
    public static final boolean DEBUG = false;
    public static final String APPLICATION_ID = "com.obrevik.bnyf";
    public static final String BUILD_TYPE = "release";
    public static final String FLAVOR = "appgen";
    public static final int VERSION_CODE = 20;
    public static final String VERSION_NAME = "1.1.20";
}
