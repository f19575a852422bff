package com.km.photos.rainy;

public final class BuildConfig {
    public final static boolean DEBUG = false;
}
