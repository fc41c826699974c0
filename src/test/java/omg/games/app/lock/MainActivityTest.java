/*
 * Drives MainActivity under Robolectric through its navigation drawer and checks which fragment
 * fills the frame container, the action-bar title, the back-stack depth and when the activity
 * finishes. The static helpers choose and shown are also used by the other test classes. choose
 * clicks a drawer row and idles the main looper, so the fragment transaction has been committed
 * before anything is read. The tests cover drawer navigation and back handling, the toolbar
 * toggle, finishing on stop, and the renaming of an old hidden folder at startup.
 */
package omg.games.app.lock;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.os.Environment;
import android.os.Looper;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.io.File;

import android.support.v4.widget.DrawerLayout;
import omg.games.app.lock.UI.AboutFragment;
import omg.games.app.lock.UI.AppLockFragment;
import omg.games.app.lock.UI.MainActivity;
import omg.games.app.lock.UI.SettingsFragment;
import omg.games.app.lock.UI.VideoGalleryFragment;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /** Chooses a drawer row as a tap does and lets the transaction run. */
    static void choose(MainActivity activity, int position) {
        ListView list = activity.findViewById(R.id.list_slidermenu);
        // The row view is passed as null, and the position also serves as the row id.
        list.performItemClick(null, position, position);
        // Without idling, the transaction posted by the click has not run yet, and shown would
        // still return the previous fragment.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Returns whatever fragment currently occupies the frame container, or null if there is none.
     */
    static Object shown(MainActivity activity) {
        return activity.getFragmentManager().findFragmentById(R.id.frame_container);
    }

    @Test
    public void drawerSectionsAndBackStack() {
        // setup takes the activity through create, start and resume, so the first section is
        // already committed when the assertions run.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The ad stand-in loads nothing and the screen carries on.
        assertFalse(activity.isFinishing());
        // Row 0 is the start section, so the back stack begins with it.
        assertTrue(shown(activity) instanceof AppLockFragment);
        assertEquals("AppLock", activity.getActionBar().getTitle().toString());

        choose(activity, 3);
        // Choosing the section that is already shown adds no entry, so the count below is 2 and
        // not 3.
        choose(activity, 3);
        assertTrue(shown(activity) instanceof SettingsFragment);
        assertEquals(2, activity.getFragmentManager().getBackStackEntryCount());
        // Going deeper still grows the stack: gallery and then about are pushed on top of
        // settings.
        choose(activity, 2);
        assertTrue(shown(activity) instanceof VideoGalleryFragment);
        choose(activity, 4);
        assertTrue(shown(activity) instanceof AboutFragment);
        assertEquals("About us", activity.getActionBar().getTitle().toString());

        // Choosing a section already in the back stack pops back to it.
        choose(activity, 3);
        assertTrue(shown(activity) instanceof SettingsFragment);
        // Back to two entries, because the gallery and about entries above settings were removed.
        assertEquals(2, activity.getFragmentManager().getBackStackEntryCount());

        // What Activity.onBackPressed does on a device; Robolectric's shadow of it only finishes.
        activity.getFragmentManager().popBackStackImmediate();
        assertTrue(shown(activity) instanceof AppLockFragment);
        assertEquals("AppLock", activity.getActionBar().getTitle().toString());
        ListView list = activity.findViewById(R.id.list_slidermenu);
        // The drawer's checked row follows the pop back to row 0, as well as the title.
        assertEquals(0, list.getCheckedItemPosition());
        assertFalse(activity.isFinishing());
        // Back on the last entry finishes rather than popping to an empty container.
        assertTrue(activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void toolbarToggleOpensDrawerAndChoosingClosesIt() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The drawer is read back by id to check the open state with the START gravity.
        DrawerLayout drawer = activity.findViewById(R.id.drawer_layout);
        ViewGroup toolbar = activity.findViewById(R.id.toolbar);
        View navigation = null;
        // The toggle has no id here, so it is found as the toolbar's ImageButton child; the loop
        // keeps the last one it finds.
        for (int i = 0; i < toolbar.getChildCount(); i++)
            if (toolbar.getChildAt(i) instanceof ImageButton)
                navigation = toolbar.getChildAt(i);
        navigation.performClick();
        assertTrue(drawer.isDrawerOpen(Gravity.START));
        choose(activity, 1);
        // Choosing a row closes the drawer as well as switching the section.
        assertFalse(drawer.isDrawerOpen(Gravity.START));
    }

    @Test
    public void stopFinishesUnlessAnAdShows() {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        // The flag spares only the next stop: the second cycle does not set it again, and that
        // stop finishes the activity.
        MainActivity.adShown = true;
        controller.pause().stop();
        assertFalse(controller.get().isFinishing());
        controller.restart().start().resume().pause().stop();
        assertTrue(controller.get().isFinishing());
    }

    @Test
    public void oldPrivateFolderIsRenamed() {
        // The folder is created before the activity starts, so startup finds it under its old
        // name.
        File old = new File(Environment.getExternalStorageDirectory(), ".PrivateData");
        assertTrue(old.mkdirs());
        Robolectric.buildActivity(MainActivity.class).setup();
        // The old name is gone and a directory exists under the new name, so the folder was moved
        // rather than copied.
        assertFalse(old.exists());
        assertTrue(new File(Environment.getExternalStorageDirectory(), ".applocklite").isDirectory());
    }
}
