/*
 * Holds the custom C2D_MESSAGE permission name as a compile-time constant.
 */
package com.fennetia.benefit;

public final class Manifest
{
    public static final class permission
    {
        public static final java.lang.String C2D_MESSAGE = "com.hestia.C2D_MESSAGE";
    }
}
