/*
 * Holds the app's C2D_MESSAGE permission name as a string constant.
 */
package com.almedex.sgram;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE = "com.almedex.sgram.permission.C2D_MESSAGE";
    }
}
