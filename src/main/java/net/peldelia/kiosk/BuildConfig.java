package net.peldelia.kiosk;

public final class BuildConfig {
    public static final boolean DEBUG = false;
    public static final String APPLICATION_ID = "com.example.kiosk";
    public static final String BUILD_TYPE = "release";
    public static final int VERSION_CODE = 6;
    public static final String VERSION_NAME = "1.0.5";
    public static final String API_HOST = "api.kiosk.example";
    public static final int WXAPP_ID = 10020;
}
