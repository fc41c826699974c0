/*
 * Stand-in for the image loader's display options under its short name c_2. It hands on to
 * com.nostra13.universalimageloader's DisplayImageOptions. Builder c_2.a: a(int) is
 * showImageOnLoading, b(int) showImageOnFail, a(Config) bitmapConfig, a() cacheInMemory, b()
 * cacheOnDisk and c() build.
 */
package com.a.a.b;

import android.graphics.Bitmap;

import com.nostra13.universalimageloader.core.DisplayImageOptions;

public class c_2 {
    final DisplayImageOptions options;

    c_2(DisplayImageOptions options) {
        this.options = options;
    }

    public static class a {
        private final DisplayImageOptions.Builder builder = new DisplayImageOptions.Builder();

        public a a(int loadingImage) {
            builder.showImageOnLoading(loadingImage);
            return this;
        }

        public a b(int failImage) {
            builder.showImageOnFail(failImage);
            return this;
        }

        public a a(Bitmap.Config config) {
            builder.bitmapConfig(config);
            return this;
        }

        public a a() {
            builder.cacheInMemory(true);
            return this;
        }

        public a b() {
            builder.cacheOnDisk(true);
            return this;
        }

        public c_2 c() {
            return new c_2(builder.build());
        }
    }
}
