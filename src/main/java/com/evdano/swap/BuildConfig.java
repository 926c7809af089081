package com.evdano.swap;

public final class BuildConfig {
    public final static boolean DEBUG = false;
}
