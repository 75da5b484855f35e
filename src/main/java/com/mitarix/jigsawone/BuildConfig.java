package com.mitarix.jigsawone;

// Build constants; this is a development build.
public final class BuildConfig {
    public static final String BUILD_TYPE = "debug";
}
