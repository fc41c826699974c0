/*
 * Plain stand-in for the ad SDK's request under its short name c_2; its builder c_2.a has a()
 * for build.
 */
package com.google.android.gms.ads;

public class c_2 {
    public static class a {
        public c_2 a() {
            return new c_2();
        }
    }
}
