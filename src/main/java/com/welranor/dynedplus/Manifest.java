package com.welranor.dynedplus;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class Manifest {
    /**
     * Custom permission name for cloud-to-device messages, scoped to this app's package.
     */
    public static final class permission {
        public static final String C2D_MESSAGE="com.welranor.dynedplus.permission.C2D_MESSAGE";
    }
}
