package com.bt.mrc;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
