/*
 * Holds one constant: the full name of the app's internal-broadcast permission.
 */
package com.jalvafen.mob;

public final class Manifest {

    public static final class permission {
        public static final String INTERNAL_BROADCAST = "com.jalvafen.mob.batch.permission.INTERNAL_BROADCAST";
    }
}
