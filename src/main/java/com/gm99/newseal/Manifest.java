/*
 * Holds the app's C2D_MESSAGE permission name as a compile-time constant.
 */
package com.gm99.newseal;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE="com.gm99.newseal.permission.C2D_MESSAGE";
    }
}
