package net.evrilin.free;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
    public final static boolean DEBUG = false;
    public final static String BUILD_TYPE = "release";
    public final static String APPLICATION_ID = "net.evrilin.free";
    public final static int VERSION_CODE = 65;
    public final static String VERSION_NAME = "2.0.24";
}
