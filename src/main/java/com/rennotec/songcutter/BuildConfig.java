package com.rennotec.songcutter;

public final class BuildConfig {
    public final static boolean DEBUG = false;
}
