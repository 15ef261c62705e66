/*
 * Holds the flash permission name as a constant.
 */
package com.fenronex.flash.blink.alerts;

public final class Manifest {
    public static final class permission {
        public static final String FLASHLIGHT="android.permission.FLASHLIGHT";
    }
}
