/*
 * Robolectric tests of AppLockingService's foreground check against the "lockedApp" list and the
 * lock type, its restart on destroy, and the screen off and on path from ScreenReceiver through
 * ScreenService. Usage stats are faked so that each front call makes a package the newest one in
 * front. The service's timer is stopped, so checkForegroundApp runs only when a test calls it.
 */
package omg.games.app.lock;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.usage.UsageEvents;
import android.app.usage.UsageStatsManager;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.SharedPreferences;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowUsageStatsManager;

import java.util.List;

import omg.games.app.lock.UI.PasswordLock;
import omg.games.app.lock.UI.PatternLock;
import omg.games.app.lock.Utils.AppLockingService;
import omg.games.app.lock.Utils.ScreenService;

/** AppLockingService, and screen off and on. */
@RunWith(RobolectricTestRunner.class)
public class AppLockingTest {

    Application app = RuntimeEnvironment.getApplication();
    SharedPreferences prefs = app.getSharedPreferences("AppLockPrefName", 0);
    /**
     * Starts a minute back and grows by one second per front call, so each package put in front is
     * stamped later than the one before and stays in the past for up to 60 calls.
     */
    long time = System.currentTimeMillis() - 60000;
    /** What the running service registered for screen off and on; a restarted one registers the same. */
    List<BroadcastReceiver> screenReceivers;

    /** Puts the package in front, as usage stats and the latest usage event tell it. */
    void front(String packageName) {
        time += 1000;
        ShadowUsageStatsManager usage = shadowOf(app.getSystemService(UsageStatsManager.class));
        usage.addUsageStats(UsageStatsManager.INTERVAL_DAILY, ShadowUsageStatsManager.UsageStatsBuilder.newBuilder()
                .setPackageName(packageName).setFirstTimeStamp(time).setLastTimeStamp(time).setLastTimeUsed(time).build());
        usage.addEvent(packageName, time, UsageEvents.Event.MOVE_TO_FOREGROUND);
    }

    /**
     * Creates the service, waits for its timer's first check (with no app in front it only sets
     * lastPackage to "a"), keeps its screen receivers, then destroys it to stop the timer: the
     * checks are then called directly.
     */
    AppLockingService startService() throws InterruptedException {
        // An empty lastPackage and foregroundPackage "a" let the wait below see when the first
        // check has run.
        AppLockingService.lastPackage = "";
        AppLockingService.foregroundPackage = "a";
        ServiceController<AppLockingService> controller = Robolectric.buildService(AppLockingService.class).create();
        // Waits at most 400 times 5 ms, that is two seconds, for that first check.
        for (int i = 0; i < 400 && AppLockingService.lastPackage.isEmpty(); i++)
            Thread.sleep(5);
        screenReceivers = shadowOf(app).getReceiversForIntent(new Intent(Intent.ACTION_SCREEN_OFF));
        // One receiver list answers both actions, which the screen helper relies on.
        assertEquals(screenReceivers, shadowOf(app).getReceiversForIntent(new Intent(Intent.ACTION_SCREEN_ON)));
        controller.destroy();
        // Drains the AppLockingService restart that destroying the service queues, so later checks
        // of started services see only new starts.
        shadowOf(app).getNextStartedService();
        // Cleared so that the first package a test puts in front counts as a change of app.
        AppLockingService.lastPackage = "";
        return controller.get();
    }

    Intent nextActivity() {
        return shadowOf(app).getNextStartedActivity();
    }

    @Test
    public void locksLockedAppInFrontByLockType() throws Exception {
        // The second listed package is stored as locked, yet the loop below expects no lock screen
        // for it.
        prefs.edit().putString("lockedApp", "com.locked##com.google.android.gms##").commit();
        AppLockingService service = startService();
        // An unlocked app comes first, so com.locked arrives as a change of app.
        front("com.open");
        service.checkForegroundApp();
        front("com.locked");
        service.checkForegroundApp();
        // With no "lock_type" set the PIN screen is chosen, and its extras say which app it
        // guards.
        Intent lock = nextActivity();
        assertEquals(PasswordLock.class.getName(), lock.getComponent().getClassName());
        assertTrue(lock.getBooleanExtra("isOtherApp", false));
        assertEquals("com.locked", lock.getStringExtra("packagename"));

        // Own lock screen in front and back: no second lock. Whitelisted or unlocked: nothing.
        for (String packageName : new String[] {app.getPackageName(), "com.locked", "com.google.android.gms", "com.open"}) {
            front(packageName);
            service.checkForegroundApp();
        }
        assertNull(nextActivity());

        // Lock type 2 chooses the pattern screen; com.locked follows com.open, so it counts as a
        // new app again.
        prefs.edit().putInt("lock_type", 2).commit();
        front("com.locked");
        service.checkForegroundApp();
        assertEquals(PatternLock.class.getName(), nextActivity().getComponent().getClassName());
    }

    @Test
    public void destroyedStartsLockingAgainOnlyWhenEnabled() {
        // With "isLockEnabled" unset, a destroyed service starts itself again; once it is false,
        // it does not.
        Robolectric.buildService(AppLockingService.class).create().destroy();
        assertEquals(AppLockingService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
        prefs.edit().putBoolean("isLockEnabled", false).commit();
        Robolectric.buildService(AppLockingService.class).create().destroy();
        assertNull(shadowOf(app).getNextStartedService());
    }

    /**
     * Delivers the action to every registered screen receiver, takes the ScreenService start they
     * make and runs it once with start id 1, then returns the intent so its "screen_state" can be
     * checked.
     */
    Intent screen(String action) {
        for (BroadcastReceiver receiver : screenReceivers)
            receiver.onReceive(app, new Intent(action));
        Intent intent = shadowOf(app).getNextStartedService();
        assertEquals(ScreenService.class.getName(), intent.getComponent().getClassName());
        Robolectric.buildService(ScreenService.class, intent).create().startCommand(0, 1);
        return intent;
    }

    @Test
    public void screenOffLocksAppInFrontAgainAndScreenOnStartsLocking() throws Exception {
        prefs.edit().putString("lockedApp", "com.locked##").commit();
        AppLockingService service = startService();
        front("com.locked");
        // Checked straight after startService, with nothing in front before it, this first check
        // launches no lock screen.
        service.checkForegroundApp();
        assertNull(nextActivity());

        assertEquals("false", screen(Intent.ACTION_SCREEN_OFF).getStringExtra("screen_state"));
        // Screen off sets lastPackage to this app's own package, so the next check sees com.locked
        // as a different app and locks it even though it never left the front.
        assertEquals(app.getPackageName(), AppLockingService.lastPackage);
        service.checkForegroundApp();
        assertEquals("com.locked", nextActivity().getStringExtra("packagename"));

        assertEquals("true", screen(Intent.ACTION_SCREEN_ON).getStringExtra("screen_state"));
        // Screen on starts locking while "isLockEnabled" is unset, which ScreenService reads as
        // true; once it is false, no service is started.
        assertEquals(AppLockingService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
        prefs.edit().putBoolean("isLockEnabled", false).commit();
        screen(Intent.ACTION_SCREEN_ON);
        assertNull(shadowOf(app).getNextStartedService());
    }
}
