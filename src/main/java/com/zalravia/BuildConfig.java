package com.zalravia;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
