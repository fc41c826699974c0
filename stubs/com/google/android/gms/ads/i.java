/*
 * Plain stand-in for the ad SDK's entry point under its short name i: a(Context, appId) is
 * initialize and does nothing.
 */
package com.google.android.gms.ads;

import android.content.Context;

public class i {
    public static void a(Context context, String appId) {
    }
}
