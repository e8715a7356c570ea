package com.lansano.otpublishers.headless;

/* Resource identifiers used by the SDK. */
public final class c {

    /**
     * Compile-time constants are inlined into callers; changing one requires recompiling them.
     */
    public static final int a = 2131231134;
    public static final int b = 2131231380;

    public static final int c = 2131231686;

    public static final int d = 2131231687;
}
