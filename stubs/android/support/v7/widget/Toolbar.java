/*
 * Stand-in for the support library's Toolbar. It is the framework's android.widget.Toolbar under
 * the support name, so an activity can use it as its action bar.
 */
package android.support.v7.widget;

import android.content.Context;
import android.util.AttributeSet;

public class Toolbar extends android.widget.Toolbar {
    public Toolbar(Context context) {
        super(context);
    }

    public Toolbar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
