package com.tencent.tmgp.lbxxttxs;

public final class BuildConfig {
    public final static boolean DEBUG = false;
    /** The push server that ProtocolPush asks; here the stand-in on this machine. */
    public final static String SERVER_URL = "http://localhost:8765/push";
}
