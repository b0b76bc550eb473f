/*
 * Stand-in for the ads SDK's AdMobAdapter: only its class is used, as the key of an AdRequest's
 * network extras.
 */
package com.google.ads.mediation.admob;

public class AdMobAdapter {
}
