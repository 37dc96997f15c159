package com.games.fengyinchuanshuo.mm;

public final class BuildConfig {
    public final static boolean DEBUG = false;
}
