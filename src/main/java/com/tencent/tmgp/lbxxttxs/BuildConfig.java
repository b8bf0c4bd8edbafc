package com.tencent.tmgp.lbxxttxs;

public final class BuildConfig {
    public final static boolean DEBUG = false;
}
