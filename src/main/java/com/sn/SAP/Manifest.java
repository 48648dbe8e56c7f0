/*
 * Holds the custom maps-receive permission name as a constant string.
 */
package com.sn.SAP;

public final class Manifest {

    public static final class permission {
        public static final String MAPS_RECEIVE = "com.sn.SAP.permission.MAPS_RECEIVE";
    }
}
