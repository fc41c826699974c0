/*
 * Finds the launcher activity through the package manager's launch intent, loads that class by
 * name and builds it with the same intent. It then walks the decor view tree, depth first, and
 * collects the text of every visible TextView. The test prints those texts and fails only if the
 * screen showed none.
 */
package omg.games.app.lock;

import static org.junit.Assert.assertFalse;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

/**
 * Starts the app as a launcher does: the activity that the manifest names for MAIN/LAUNCHER, with
 * the app's own classes, and prints the texts that its screen shows.
 * Run it with: mvn -B test -Dtest=StartApp
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() throws Exception {
        android.content.Context context = RuntimeEnvironment.getApplication();
        // getLaunchIntentForPackage returns null when the manifest declares no launcher activity,
        // and the next line would then throw.
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        Class<? extends Activity> launcher = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
        // visible attaches the window, so the decor view holds the laid-out content that the walk
        // reads.
        Activity activity = Robolectric.buildActivity(launcher, launch).setup().visible().get();

        List<String> texts = new ArrayList<>();
        collectTexts(activity.getWindow().getDecorView(), texts);
        System.out.println("Started " + launcher.getSimpleName() + ", showing:");
        for (String text : texts)
            System.out.println("  " + text);
        assertFalse(texts.isEmpty());
    }

    /**
     * A view that is not VISIBLE, whether INVISIBLE or GONE, is skipped together with all its
     * children. Children are walked in index order.
     */
    private static void collectTexts(View view, List<String> texts) {
        if (view.getVisibility() != View.VISIBLE)
            return;
        if (view instanceof TextView) {
            CharSequence text = ((TextView) view).getText();
            CharSequence hint = ((TextView) view).getHint();
            // A hint is used only when the text is empty, and it is bracketed to set it apart; an
            // empty field with hint Name yields [Name].
            if (text != null && text.length() > 0)
                texts.add(text.toString());
            else if (hint != null && hint.length() > 0)
                texts.add("[" + hint + "]");
        }
        // A view can be both a TextView and a ViewGroup in principle, so the two checks are
        // independent.
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
                collectTexts(((ViewGroup) view).getChildAt(i), texts);
    }
}
