/*
 * Plain stand-in for the second ad SDK's interstitial: destroy() does nothing.
 */
package com.facebook.ads;

public class InterstitialAd {
    public void destroy() {
    }
}
