package fhm.lite.application;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
