/*
 * Permission name strings, each prefixed with the app package, grouped in a nested permission
 * class.
 */
package com.torlazo.gobus;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE="com.torlazo.gobus.permission.C2D_MESSAGE";
        public static final String MAPS_RECEIVE="com.torlazo.gobus.permission.MAPS_RECEIVE";
    }
}
