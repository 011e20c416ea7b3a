/*
 * Empty callbacks, as in the ad library; the shown code never calls them.
 */
package com.google.android.gms.ads;

/**
 * Stand-in for the ad library's listener, which no registry here serves. There is no ad service,
 * so nothing calls these.
 */
public abstract class AdListener {
    public void onAdClosed() {
    }

    public void onAdLoaded() {
    }

    public void onAdOpened() {
    }
}
