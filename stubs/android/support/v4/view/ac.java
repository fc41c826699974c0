/*
 * Stand-in for the support library's PagerAdapter under its short name ac. It hands on to
 * android.support.v4.view.PagerAdapter from com.google.android:support-v4:r7: a() is getCount,
 * a(ViewGroup, int) instantiateItem, a(ViewGroup, int, Object) destroyItem, a(View, Object)
 * isViewFromObject and c() notifyDataSetChanged.
 */
package android.support.v4.view;

import android.view.View;
import android.view.ViewGroup;

public abstract class ac extends PagerAdapter {

    public abstract int a();

    public abstract Object a(ViewGroup container, int position);

    public abstract void a(ViewGroup container, int position, Object object);

    public abstract boolean a(View view, Object object);

    public void c() {
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return a();
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        return a(container, position);
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        a(container, position, object);
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return a(view, object);
    }
}
