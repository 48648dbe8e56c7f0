/*
 * Stand-in for Google Maps' CameraUpdate: the map stand-in has no camera to move.
 */
package com.google.android.gms.maps;

public final class CameraUpdate {
}
