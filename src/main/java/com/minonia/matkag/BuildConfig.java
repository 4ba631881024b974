package com.minonia.matkag;

public final class BuildConfig {
    public final static boolean DEBUG = false;
}
