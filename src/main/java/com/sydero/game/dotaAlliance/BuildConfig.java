package com.sydero.game.dotaAlliance;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
