package com.belnora.view3;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
