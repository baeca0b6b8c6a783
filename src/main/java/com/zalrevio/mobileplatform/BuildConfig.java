package com.zalrevio.mobileplatform;

/**
 * Build settings of this app. UI_FLAVOR "STORE" marks the app-store build, which starts no crash
 * report.
 */
public final class BuildConfig {
    public static final String UI_FLAVOR = "STANDARD";
}
