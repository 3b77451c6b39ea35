package com.sl.flashlight;

public final class BuildConfig {
    public static final boolean DEBUG = false;
}
