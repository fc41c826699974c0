/*
 * Stand-in for the support library's ActionBar under its short name a. It hands on to the
 * framework's android.app.ActionBar: a(CharSequence) is setTitle, a(boolean)
 * setDisplayHomeAsUpEnabled.
 */
package android.support.v7.a;

import android.app.ActionBar;

public class a {
    private final ActionBar actionBar;

    public a(ActionBar actionBar) {
        this.actionBar = actionBar;
    }

    public void a(CharSequence title) {
        actionBar.setTitle(title);
    }

    public void a(boolean showHomeAsUp) {
        actionBar.setDisplayHomeAsUpEnabled(showHomeAsUp);
    }
}
