/*
 * Opens MainActivity on the settings section (row 3) or the about section (row 4) through
 * MainActivityTest.choose, then clicks the rows of each screen and checks what they store, start
 * or report. Settings are read back from the shared-preferences file that prefs opens. Started
 * services and activities are read from Robolectric's shadow queues, which are drained first so
 * that only a click's own effects remain. The about test also registers package-manager matches
 * for some intents. These decide whether a link opens in its store app or as a web page, and
 * whether a send goes to an installed app or ends in a toast.
 */
package omg.games.app.lock;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowToast;

import omg.games.app.lock.UI.MainActivity;
import omg.games.app.lock.UI.PasswordLock;
import omg.games.app.lock.UI.PatternLock;
import omg.games.app.lock.UI.SecurityQuestion;
import omg.games.app.lock.Utils.AppLockingService;

@RunWith(RobolectricTestRunner.class)
public class SettingsAboutTest {

    /**
     * The controller is passed in rather than built here, so a caller can keep it and drive the
     * lifecycle later.
     */
    private static MainActivity open(ActivityController<MainActivity> controller, int section) {
        MainActivity activity = controller.setup().get();
        MainActivityTest.choose(activity, section);
        return activity;
    }

    /**
     * The same file name and mode on every call, so a test and the screen it drives read and write
     * one preference store.
     */
    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences("AppLockPrefName", Context.MODE_PRIVATE);
    }

    @Test
    public void lockSwitchStoresAndStartsOrStopsLocking() {
        MainActivity activity = open(Robolectric.buildActivity(MainActivity.class), 3);
        // Services started during startup are drained first, so the stopped and started queues
        // checked below hold only the switch's effects.
        ShadowApplication app = shadowOf(activity.getApplication());
        while (app.getNextStartedService() != null) ;
        View lockSwitch = activity.findViewById(R.id.lockSwitch);

        // The first click turns locking off. The read uses true as its default, so the assertion
        // passes only if false was actually written, and the service is stopped.
        lockSwitch.performClick();
        assertFalse(prefs(activity).getBoolean("isLockEnabled", true));
        assertEquals(AppLockingService.class.getName(), app.getNextStoppedService().getComponent().getClassName());
        // The second click writes true and starts the service again; here the default is false,
        // for the same reason.
        lockSwitch.performClick();
        assertTrue(prefs(activity).getBoolean("isLockEnabled", false));
        assertEquals(AppLockingService.class.getName(), app.getNextStartedService().getComponent().getClassName());
    }

    @Test
    public void rowsOpenTheirScreensAndAChangeReturningOkClosesMain() {
        MainActivity activity = open(Robolectric.buildActivity(MainActivity.class), 3);
        ShadowActivity shadow = shadowOf(activity);

        // Each settings row starts its screen for a result. The request codes 12, 15 and 11 are
        // checked as the code sends them.
        activity.findViewById(R.id.patterntype).performClick();
        ShadowActivity.IntentForResult pattern = shadow.getNextStartedActivityForResult();
        assertEquals(PatternLock.class.getName(), pattern.intent.getComponent().getClassName());
        // The pattern screen is opened in change mode, flagged by the boolean extra.
        assertTrue(pattern.intent.getBooleanExtra("changePassword", false));
        assertEquals(12, pattern.requestCode);

        activity.findViewById(R.id.resetLinearLayout).performClick();
        ShadowActivity.IntentForResult reset = shadow.getNextStartedActivityForResult();
        assertEquals(SecurityQuestion.class.getName(), reset.intent.getComponent().getClassName());
        assertTrue(reset.intent.getBooleanExtra("isreset", false));
        assertEquals(15, reset.requestCode);
        // A cancelled result from the reset screen leaves the main screen open.
        shadow.receiveResult(reset.intent, Activity.RESULT_CANCELED, null);
        assertFalse(activity.isFinishing());

        activity.findViewById(R.id.pinType).performClick();
        ShadowActivity.IntentForResult pin = shadow.getNextStartedActivityForResult();
        assertEquals(PasswordLock.class.getName(), pin.intent.getComponent().getClassName());
        assertEquals(11, pin.requestCode);
        // An OK result from a change screen closes MainActivity.
        shadow.receiveResult(pin.intent, Activity.RESULT_OK, null);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void boxesFollowLockTypeWhenShownAgain() {
        // The controller is kept so that the same activity can be cycled through stop and restart.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class);
        MainActivity activity = open(controller, 3);
        CheckBox pin = activity.findViewById(R.id.pinCheckbox);
        CheckBox pattern = activity.findViewById(R.id.patternCheckbox);
        CheckBox visible = activity.findViewById(R.id.patternVisibleCheckbox);
        // With nothing stored yet, the PIN box is checked and the pattern-visibility row is
        // hidden.
        assertTrue(pin.isChecked());
        assertEquals(View.GONE, activity.findViewById(R.id.patternVisible).getVisibility());

        // commit writes synchronously, so the new values are stored before the restart reads them.
        prefs(activity).edit().putInt("lock_type", 2).putBoolean("patternVisible", true).commit();
        // Without the flag, the stop would finish the activity and there would be no screen to
        // show again.
        MainActivity.adShown = true;
        controller.pause().stop().restart().start().resume();
        // The boxes follow the preferences changed while the screen was stopped, so they are
        // re-read when it comes back and not only when it is created.
        assertTrue(pattern.isChecked());
        assertFalse(pin.isChecked());
        assertTrue(visible.isChecked());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.patternVisible).getVisibility());

        // Clicking the visibility box unchecks it and stores false; the default of true makes the
        // check meaningful.
        visible.performClick();
        assertFalse(prefs(activity).getBoolean("patternVisible", true));
    }

    /**
     * A package name and an activity name are enough for the shadow package manager to report an
     * intent as handled.
     */
    private static ResolveInfo resolveInfo(String packageName) {
        ResolveInfo info = new ResolveInfo();
        info.activityInfo = new ActivityInfo();
        info.activityInfo.packageName = packageName;
        info.activityInfo.name = packageName + ".Main";
        return info;
    }

    @Test
    public void aboutRowsShareRateAndFeedback() {
        MainActivity activity = open(Robolectric.buildActivity(MainActivity.class), 4);
        ShadowActivity shadow = shadowOf(activity);
        // Activities started during startup are drained, so each later read returns the activity
        // that a click started.
        ShadowApplication app = shadowOf(activity.getApplication());
        while (app.getNextStartedActivity() != null) ;
        assertEquals("Version : 1.0", ((TextView) activity.findViewById(R.id.txtVersion)).getText().toString());

        activity.findViewById(R.id.shareapp).performClick();
        // Share goes through a chooser, and the real share intent sits in its EXTRA_INTENT.
        Intent chooser = shadow.getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        // The shared text ends with this app's store details path, so the link names the app's own
        // package.
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).endsWith("details?id=omg.games.app.lock"));

        activity.findViewById(R.id.feedback).performClick();
        Intent feedback = shadow.getNextStartedActivity();
        // Feedback is a SENDTO intent with a mailto URI, so only mail handlers are offered.
        assertEquals(Intent.ACTION_SENDTO, feedback.getAction());
        assertEquals("mailto", feedback.getData().getScheme());

        // Nothing handles the market link here, so the web page opens.
        activity.findViewById(R.id.rateapp).performClick();
        assertEquals("https://play.google.com/store/apps/details?id=omg.games.app.lock",
                app.getNextStartedActivity().getDataString());
        // Once this market intent resolves, the same row click opens it instead of the web page.
        Intent market = new Intent(Intent.ACTION_VIEW, android.net.Uri.parse("market://details?id=omg.games.app.lock"));
        shadowOf(activity.getPackageManager()).addResolveInfoForIntent(market, resolveInfo("com.android.vending"));
        activity.findViewById(R.id.rateapp).performClick();
        assertEquals(market.getData(), app.getNextStartedActivity().getData());

        activity.findViewById(R.id.facebook).performClick();
        // With no handler registered for this row's target, nothing is started and a toast is
        // shown instead.
        assertNull(app.getNextStartedActivity());
        assertEquals("The app is not installed", ShadowToast.getTextOfLatestToast());

        // The registered intent matches on action, type and package, so the row's send is reported
        // as handled by that package.
        Intent toWhatsApp = new Intent(Intent.ACTION_SEND).setType("text/plain").setPackage("com.whatsapp");
        shadowOf(activity.getPackageManager()).addResolveInfoForIntent(toWhatsApp, resolveInfo("com.whatsapp"));
        activity.findViewById(R.id.whatsapp).performClick();
        Intent sent = app.getNextStartedActivity();
        assertEquals("com.whatsapp", sent.getPackage());
        // The text sent to the messaging package is exactly the web link, with no extra text.
        assertEquals("https://play.google.com/store/apps/details?id=omg.games.app.lock", sent.getStringExtra(Intent.EXTRA_TEXT));
    }
}
