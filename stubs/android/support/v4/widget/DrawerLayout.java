/*
 * Stand-in for the support library's DrawerLayout: a FrameLayout whose child with a horizontal
 * layout_gravity is the drawer. The drawer is hidden until opened. No sliding animation.
 */
package android.support.v4.widget;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;

/**
 * Shows or hides the child with horizontal gravity by visibility alone, then brings it forward and
 * notifies the listener; the support library slides it with animation and drag instead.
 */
public class DrawerLayout extends FrameLayout {

    public interface DrawerListener {
        void onDrawerOpened(View drawerView);

        void onDrawerClosed(View drawerView);
    }

    private DrawerListener listener;

    public DrawerLayout(Context context) {
        super(context);
    }

    public DrawerLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        View drawer = findDrawer(Gravity.START);
        if (drawer != null)
            drawer.setVisibility(GONE);
    }

    private View findDrawer(int gravity) {
        int side = Gravity.getAbsoluteGravity(gravity, getLayoutDirection()) & Gravity.HORIZONTAL_GRAVITY_MASK;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            int childGravity = ((LayoutParams) child.getLayoutParams()).gravity;
            if (childGravity != LayoutParams.UNSPECIFIED_GRAVITY
                    && (Gravity.getAbsoluteGravity(childGravity, getLayoutDirection()) & Gravity.HORIZONTAL_GRAVITY_MASK) == side)
                return child;
        }
        return null;
    }

    /** Colours the window's status bar. */
    public void setStatusBarBackgroundColor(int color) {
        if (getContext() instanceof Activity)
            ((Activity) getContext()).getWindow().setStatusBarColor(color);
    }

    public void setDrawerListener(DrawerListener listener) {
        this.listener = listener;
    }

    public boolean isDrawerOpen(int gravity) {
        View drawer = findDrawer(gravity);
        return drawer != null && drawer.getVisibility() == VISIBLE;
    }

    public void openDrawer(int gravity) {
        setDrawerVisible(gravity, true);
    }

    public void closeDrawer(int gravity) {
        setDrawerVisible(gravity, false);
    }

    private void setDrawerVisible(int gravity, boolean open) {
        View drawer = findDrawer(gravity);
        // A missing drawer is ignored here, whereas the support library throws.
        if (drawer == null || (drawer.getVisibility() == VISIBLE) == open)
            return;
        drawer.setVisibility(open ? VISIBLE : GONE);
        if (open)
            drawer.bringToFront();
        if (listener != null) {
            if (open)
                listener.onDrawerOpened(drawer);
            else
                listener.onDrawerClosed(drawer);
        }
    }
}
