package com.evvivex.yyshdk;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
