package com.minonia.matkag;

public final class BuildConfig {
    public final static boolean DEBUG = false;
    // The backend every request goes to; the system property matkag.base points it elsewhere
    public final static String BASE_URL = System.getProperty("matkag.base", "https://www.game-api.example/ma/");
}
