package com.belritix.smartmansions.data.ride;

/**
 * Shared by the ride user and its rides, as MansionConstants is by the mansion data.
 */
public interface RideUserConstants {
}
