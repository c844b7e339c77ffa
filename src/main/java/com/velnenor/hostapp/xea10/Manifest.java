/*
 * Groups this application's permission names as string constants in a nested permission class, so
 * code can refer to them by field instead of literal.
 */
package com.velnenor.hostapp.xea10;

public final class Manifest {

    public static final class permission {
        public static final String C2D_MESSAGE ="com.velnenor.hostapp.xea10.permission.C2D_MESSAGE";
        public static final String REMOTE_SERVICE ="com.velnenor.hostapp.xea10.permission.REMOTE_SERVICE";
        public static final String ANALYTICS = "xea10.permission.ANALYTICS";
        public static final String SYSTEM ="com.velnenor.hostapp.xea10.anytimetalk.core.permission.SYSTEM";
    }
}
