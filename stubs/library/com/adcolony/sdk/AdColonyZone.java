package com.adcolony.sdk;

/**
 * Stand-in for AdColony's AdColonyZone: the ad zone a request was made for.
 */
public class AdColonyZone {
    /**
     * Holds no zone id or state, unlike AdColony's zone.
     */
    AdColonyZone() {
    }
}
