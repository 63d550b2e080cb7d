package com.app.ulocal;

public final class BuildConfig {
    public final static boolean DEBUG = false;
}
