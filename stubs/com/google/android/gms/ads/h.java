/*
 * Plain stand-in for the ad SDK's interstitial under its short name h. It never loads an ad: a
 * load reports failure (no fill) to its listener, a() (isLoaded) stays false and b() (show) does
 * nothing.
 */
package com.google.android.gms.ads;

import android.content.Context;

public class h {
    public static final int ERROR_CODE_NO_FILL = 3;
    private a_2 listener;

    public h(Context context) {
    }

    /** setAdUnitId */
    public void a(String adUnitId) {
    }

    /** setAdListener */
    public void a(a_2 listener) {
        this.listener = listener;
    }

    /** loadAd */
    public void a(c_2 request) {
        if (listener != null)
            listener.a(ERROR_CODE_NO_FILL);
    }

    public boolean a() {
        return false;
    }

    public void b() {
    }
}
