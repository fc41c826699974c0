/*
 * Robolectric tests that start MainActivity with 24 fake launcher apps and check the app list's
 * order and lock toggling, the index bar's jump and its hiding, and the path that opens the
 * usage-access settings and the OverlayPermission panel. Lock state is read back both from the
 * "AppLockPrefName" preferences and from AppLockingService.lockedApps.
 */
package omg.games.app.lock;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AppOpsManager;
import android.app.Application;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.ResolveInfo;
import android.os.Process;
import android.provider.Settings;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ListView;
import android.widget.TextView;

import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import omg.games.app.lock.UI.MainActivity;
import omg.games.app.lock.Utils.AppLockingService;
import omg.games.app.lock.Utils.OverlayPermission;

/** App list and index bar, and usage access, through MainActivity's AppLockFragment. */
@RunWith(RobolectricTestRunner.class)
public class AppListTest {

    Application app = RuntimeEnvironment.getApplication();

    /** 24 launcher apps, com.appN labelled A0, A1, B0 ... L1, registered in reverse. */
    @Before
    public void registerApps() {
        Intent main = new Intent(Intent.ACTION_MAIN, null).addCategory(Intent.CATEGORY_LAUNCHER);
        // Registering from 23 down to 0 means the ascending order the list shows cannot come from
        // registration order.
        for (int i = 23; i >= 0; i--) {
            ResolveInfo info = new ResolveInfo();
            info.activityInfo = new ActivityInfo();
            info.activityInfo.packageName = "com.app" + i;
            info.activityInfo.name = "Main";
            info.activityInfo.applicationInfo = new ApplicationInfo();
            // i / 2 picks the letter and i % 2 the digit, so i = 11 gives 'F' and 1, the label F1
            // for com.app11; the leading empty string makes this string concatenation instead of
            // adding the char and the int as numbers.
            info.activityInfo.applicationInfo.nonLocalizedLabel = "" + (char) ('A' + i / 2) + i % 2;
            shadowOf(app.getPackageManager()).addResolveInfoForIntent(main, info);
        }
    }

    ListView startList() {
        return Robolectric.buildActivity(MainActivity.class).setup().get().findViewById(R.id.listView);
    }

    @Test
    public void listsAppsSortedWithoutOwnAndTapTogglesLock() {
        ListView list = startList();
        assertNull(shadowOf(app).getNextStartedActivity()); // usage access is allowed
        assertEquals(24, list.getAdapter().getCount());
        // Item i is com.app plus i, because the label order A0, A1, B0 ... matches the package
        // numbers.
        for (int i = 0; i < 24; i++)
            assertEquals("com.app" + i, ((ResolveInfo) list.getAdapter().getItem(i)).activityInfo.packageName);
        assertEquals("A1", ((TextView) list.getChildAt(1).findViewById(R.id.appName)).getText().toString());

        SharedPreferences prefs = app.getSharedPreferences("AppLockPrefName", 0);
        // Child 1 is A1 (com.app1) and child 2 is B0 (com.app2); each click appends its package
        // with a "##" terminator, in click order.
        list.getChildAt(1).performClick();
        list.getChildAt(2).performClick();
        // Runs posted main-thread work so the rows are bound again after the adapter change before
        // the lock mark is read.
        ShadowLooper.idleMainLooper();
        assertEquals("com.app1##com.app2##", prefs.getString("lockedApp", null));
        assertEquals("com.app1##com.app2##", AppLockingService.lockedApps);
        assertTrue(list.getChildAt(1).findViewById(R.id.lockMark).isSelected());

        // A second click on com.app1 cuts out only "com.app1##" and leaves the other entry.
        list.getChildAt(1).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals("com.app2##", prefs.getString("lockedApp", null));
        assertEquals("com.app2##", AppLockingService.lockedApps);
        assertFalse(list.getChildAt(1).findViewById(R.id.lockMark).isSelected());
    }

    @Test
    public void indexBarJumpsToLetterAndHidesWhenIdle() {
        ListView list = startList();
        // 12 sections A..L share the bar's height: touch the middle of F's slot.
        MotionEvent down = MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN,
                list.getWidth() - 2, list.getHeight() * 5.5f / 12, 0);
        assertTrue(list.onInterceptTouchEvent(down));
        list.onTouchEvent(down);
        ShadowLooper.idleMainLooper();
        // F's first app is F0, com.app10, since 'A' + 10 / 2 is 'F', so the jump lands on position
        // 10.
        assertEquals(10, list.getFirstVisiblePosition());

        // After two idle seconds the bar is hidden, so the same touch is no longer intercepted.
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        assertFalse(list.onInterceptTouchEvent(down));
    }

    @Test
    public void withoutUsageAccessOpensSettingsAndPanelThatCloses() {
        // Any mode but MODE_ALLOWED makes LockManager.hasUsageAccess false, so starting the list
        // is expected to open the usage-access settings and the panel.
        shadowOf(app.getSystemService(AppOpsManager.class)).setMode(AppOpsManager.OPSTR_GET_USAGE_STATS,
                Process.myUid(), app.getPackageName(), AppOpsManager.MODE_IGNORED);
        startList();
        assertEquals(Settings.ACTION_USAGE_ACCESS_SETTINGS, shadowOf(app).getNextStartedActivity().getAction());
        Intent service;
        // Skips other services started before the panel; if none of them is the panel, the queue
        // runs dry and the loop fails on a null intent.
        do service = shadowOf(app).getNextStartedService();
        while (!service.getComponent().getClassName().equals(OverlayPermission.class.getName()));

        ServiceController<OverlayPermission> panel = Robolectric.buildService(OverlayPermission.class).create();
        ShadowWindowManagerImpl windows = Shadow.extract(panel.get().getSystemService(WindowManager.class));
        View view = windows.getViews().get(windows.getViews().size() - 1);
        view.findViewById(R.id.imgClose).performClick();
        // The close button stops the panel service, and destroying that service removes its view.
        assertEquals(OverlayPermission.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
        panel.destroy();
        assertFalse(windows.getViews().contains(view));

        Robolectric.buildService(OverlayPermission.class).create();
        // A second panel that is left untouched is stopped within five seconds.
        ShadowLooper.idleMainLooper(5, TimeUnit.SECONDS);
        assertEquals(OverlayPermission.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
    }
}
