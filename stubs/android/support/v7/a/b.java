/*
 * Stand-in for the support library's AppCompatActivity under its short name b. It hands on to the
 * framework: a(Toolbar) is setSupportActionBar, f() getSupportFragmentManager and g()
 * getSupportActionBar.
 */
package android.support.v7.a;

import android.app.ActionBar;
import android.app.Activity;
import android.support.v4.app.p;
import android.support.v7.widget.Toolbar;

public class b extends Activity {
    private p fragmentManager;

    public void a(Toolbar toolbar) {
        setActionBar(toolbar);
    }

    public p f() {
        if (fragmentManager == null)
            fragmentManager = new p(getFragmentManager());
        return fragmentManager;
    }

    public a g() {
        ActionBar actionBar = getActionBar();
        return actionBar == null ? null : new a(actionBar);
    }
}
