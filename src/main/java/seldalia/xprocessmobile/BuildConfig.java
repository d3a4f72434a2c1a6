package seldalia.xprocessmobile;

public final class BuildConfig {
    public static final String APPLICATION_ID = "seldalia.xprocessmobile";
    public static final String BUILD_TYPE = "release";
    public static final boolean DEBUG = false;
    public static final int VERSION_CODE = 144;
    public static final String VERSION_NAME = "4.4.1";
}
