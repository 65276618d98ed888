package com.obrevik.imp;

public final class Manifest {
    /**
     * Both names carry the prefix com.obrevik.bnyf, the same as BuildConfig.APPLICATION_ID.
     */
    public static final class permission {
        public static final String C2D_MESSAGE = "com.obrevik.bnyf.permission.C2D_MESSAGE";
        public static final String MAPS_RECEIVE = "com.obrevik.bnyf.permission.MAPS_RECEIVE";
    }
}
