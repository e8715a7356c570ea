package com.veltavo.discoverygo.discoverygo_firetv;

/**
 * The build's settings, written by hand in place of the Android build's generated class.
 */
public final class BuildConfig {
    public static final boolean TRACE = true;
    public static final String PRODUCT_TYPE = "firetv";
    public static final boolean LIVE_SSDAI_ENABLED = false;
    public static final boolean USE_LIVE_SSDAI_CAID = false;

    private BuildConfig() {}
}
