/*
 * Holds one permission name as a string constant inside a nested permission class.
 */
package com.callalin.caocao.global;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE = "com.callalin.caocao.global.permission.C2D_MESSAGE";
    }
}
