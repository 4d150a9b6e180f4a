package com.minetor.openvpn;

public final class BuildConfig {
    public final static boolean DEBUG = false;
}
