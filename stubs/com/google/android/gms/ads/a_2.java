/*
 * Plain stand-in for the ad SDK's listener under its short name a_2: c() is onAdClosed, a()
 * onAdLoaded and a(int) onAdFailedToLoad.
 */
package com.google.android.gms.ads;

public abstract class a_2 {
    public void c() {
    }

    public void a() {
    }

    public void a(int errorCode) {
    }
}
