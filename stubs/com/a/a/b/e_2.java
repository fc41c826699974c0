/*
 * Stand-in for the image loader's configuration under its short name e_2. It hands on to
 * com.nostra13.universalimageloader's ImageLoaderConfiguration: a(Context) is createDefault.
 */
package com.a.a.b;

import android.content.Context;

import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

public class e_2 {
    final ImageLoaderConfiguration configuration;

    private e_2(ImageLoaderConfiguration configuration) {
        this.configuration = configuration;
    }

    public static e_2 a(Context context) {
        return new e_2(ImageLoaderConfiguration.createDefault(context));
    }
}
