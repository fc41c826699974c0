/*
 * Plain stand-in for the second ad SDK's interstitial under its short name c: a() is destroy and
 * does nothing.
 */
package com.facebook.ads;

public class c {
    public void a() {
    }
}
