/*
 * Robolectric tests of the PasswordLock and PatternLock lock screens and of SecurityQuestion. They
 * cover first-run setup of a PIN and a security question, checking a PIN or a pattern, the
 * hand-over from the PIN screen to the pattern screen, unlocking another app, changing the secret,
 * and recovering through the security answer. Every secret and setting lives in the
 * "AppLockPrefName" preferences, which each test writes before starting a screen and reads back
 * afterwards. Screens are driven through their views, and outcomes are read from toasts, started
 * activities, finishing state and result codes.
 */
package omg.games.app.lock;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import omg.games.app.lock.UI.MainActivity;
import omg.games.app.lock.UI.PasswordLock;
import omg.games.app.lock.UI.PatternLock;
import omg.games.app.lock.UI.SecurityQuestion;

@RunWith(RobolectricTestRunner.class)
public class LockScreensTest {

    /**
     * Looked up on each call so that every read sees what the screen under test has just written.
     */
    private static SharedPreferences prefs() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("AppLockPrefName", Context.MODE_PRIVATE);
    }

    /**
     * When given, the extra is a boolean true under that name; setup brings the activity up to
     * resumed and visible.
     */
    private static <T extends Activity> T start(Class<T> cls, String extra) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), cls);
        if (extra != null)
            intent.putExtra(extra, true);
        return Robolectric.buildActivity(cls, intent).setup().get();
    }

    /**
     * The text is set before the click, since the screen reads the PIN from pinInput when OK is
     * clicked.
     */
    private static void enterPin(Activity a, String pin) {
        ((EditText) a.findViewById(R.id.pinInput)).setText(pin);
        a.findViewById(R.id.btnPinOk).performClick();
    }

    /** Drags over the dots, lifting on the last one; returns the lines the view then draws. */
    private static int drawPattern(Activity a, int... dots) {
        View v = ((FrameLayout) a.findViewById(R.id.patternHolder)).getChildAt(0);
        // The 3 by 3 grid is taken as square cells, each a third of the view's width, and that
        // size is used for both axes.
        float cell = v.getWidth() / 3f;
        for (int i = 0; i < dots.length; i++) {
            // A single dot gets only ACTION_DOWN, because the first-index test is checked before
            // the last-index one.
            int action = i == 0 ? MotionEvent.ACTION_DOWN : i == dots.length - 1 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
            // Dot d sits at column d % 3 and row d / 3 and is touched at its cell's centre: dot 5
            // is column 2, row 1, at 2.5 and 1.5 cells.
            v.onTouchEvent(MotionEvent.obtain(0, 0, action, (dots[i] % 3 + .5f) * cell, (dots[i] / 3 + .5f) * cell, 0));
        }
        // Drawing into an offscreen bitmap lets the shadow canvas count drawLine calls; a visible
        // path of n dots gives n - 1 lines.
        Canvas canvas = new Canvas(Bitmap.createBitmap(v.getWidth(), v.getHeight(), Bitmap.Config.ARGB_8888));
        v.draw(canvas);
        return shadowOf(canvas).getLinePaintHistoryCount();
    }

    private static String nextStarted(Activity a) {
        Intent next = shadowOf(a).getNextStartedActivity();
        return next == null ? null : next.getComponent().getClassName();
    }

    @Test
    public void firstRunSetsPinThenQuestionThenMain() {
        PasswordLock lock = start(PasswordLock.class, null);
        // An empty PIN is refused, and a first entry followed by a different confirmation stores
        // nothing.
        enterPin(lock, "");
        assertEquals("Enter a PIN", ShadowToast.getTextOfLatestToast());
        enterPin(lock, "1234");
        enterPin(lock, "9999");
        assertEquals("The two entries do not match", ShadowToast.getTextOfLatestToast());
        assertFalse(prefs().contains("password"));
        // A matching pair stores the PIN, sets lock type 1 and moves on to choosing a security
        // question.
        enterPin(lock, "1234");
        enterPin(lock, "1234");
        assertEquals("1234", prefs().getString("password", null));
        assertEquals(1, prefs().getInt("lock_type", 0));
        assertEquals(SecurityQuestion.class.getName(), nextStarted(lock));
        assertTrue(lock.isFinishing());

        SecurityQuestion question = start(SecurityQuestion.class, null);
        ((EditText) question.findViewById(R.id.txtSqQuestion)).setText("Colour?");
        question.findViewById(R.id.btnSqSave).performClick();
        assertEquals("Fill in both the question and the answer", ShadowToast.getTextOfLatestToast());
        assertFalse(prefs().contains("question"));
        ((EditText) question.findViewById(R.id.txtSqAnswer)).setText(" Blue ");
        question.findViewById(R.id.btnSqSave).performClick();
        assertEquals("Colour?", prefs().getString("question", null));
        assertEquals("Blue", prefs().getString("answer", null));
        assertEquals(MainActivity.class.getName(), nextStarted(question));
        assertTrue(question.isFinishing());
    }

    @Test
    public void securityQuestionResetFinishesBackToSettings() {
        // With "isreset" the screen saves and only finishes, starting nothing and leaving no
        // RESULT_OK.
        SecurityQuestion question = start(SecurityQuestion.class, "isreset");
        ((EditText) question.findViewById(R.id.txtSqQuestion)).setText("Pet?");
        ((EditText) question.findViewById(R.id.txtSqAnswer)).setText("Rex");
        question.findViewById(R.id.btnSqSave).performClick();
        assertEquals("Rex", prefs().getString("answer", null));
        assertNull(nextStarted(question));
        assertTrue(question.isFinishing());
        assertNotEquals(Activity.RESULT_OK, shadowOf(question).getResultCode());
    }

    @Test
    public void launcherChecksPinOrHandsOverToPattern() {
        prefs().edit().putString("password", "1234").commit();
        PasswordLock lock = start(PasswordLock.class, null);
        // A wrong PIN keeps the screen open, and the stored PIN opens MainActivity.
        enterPin(lock, "4321");
        assertEquals("Wrong PIN", ShadowToast.getTextOfLatestToast());
        assertFalse(lock.isFinishing());
        enterPin(lock, "1234");
        assertEquals(MainActivity.class.getName(), nextStarted(lock));
        assertTrue(lock.isFinishing());

        // With lock type 2 the PIN screen hands over to PatternLock at once.
        prefs().edit().putInt("lock_type", 2).commit();
        lock = start(PasswordLock.class, null);
        assertEquals(PatternLock.class.getName(), nextStarted(lock));
        assertTrue(lock.isFinishing());
    }

    @Test
    public void patternCheckDrawsPathOnlyWhenVisible() {
        // "0125" lists the dots in drawing order, so the pattern 0, 1, 2, 5 matches and 0, 1, 2, 4
        // does not.
        prefs().edit().putString("pattern", "0125").putInt("lock_type", 2).commit();
        PatternLock lock = start(PatternLock.class, null);
        // Without "patternVisible", a wrong drawing leaves no lines on screen.
        assertEquals(0, drawPattern(lock, 0, 1, 2, 4));
        assertEquals("Wrong pattern", ShadowToast.getTextOfLatestToast());

        prefs().edit().putBoolean("patternVisible", true).commit();
        lock = start(PatternLock.class, null);
        // Four dots drawn with the path visible make three lines.
        assertEquals(3, drawPattern(lock, 0, 1, 2, 4));
        drawPattern(lock, 0, 1, 2, 5);
        assertEquals(MainActivity.class.getName(), nextStarted(lock));
        assertTrue(lock.isFinishing());
    }

    @Test
    public void otherAppRightSecretFinishesAndBackGoesHome() {
        // Unlocking another app finishes the screen without starting MainActivity, and back starts
        // the home screen instead.
        prefs().edit().putString("pattern", "0125").putInt("lock_type", 2).commit();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PatternLock.class)
                .putExtra("isOtherApp", true).putExtra("packagename", "com.other");
        PatternLock lock = Robolectric.buildActivity(PatternLock.class, intent).setup().get();
        drawPattern(lock, 0, 1, 2, 5);
        assertTrue(lock.isFinishing());
        assertNull(nextStarted(lock));

        lock = Robolectric.buildActivity(PatternLock.class, intent).setup().get();
        lock.onBackPressed();
        assertTrue(shadowOf(lock).getNextStartedActivity().hasCategory(Intent.CATEGORY_HOME));
        assertTrue(lock.isFinishing());
    }

    @Test
    public void changePasswordStoresLockTypeAndFinishesWithoutResultOk() {
        prefs().edit().putString("pattern", "0125").putString("password", "1234").putInt("lock_type", 2).commit();
        PasswordLock pin = start(PasswordLock.class, "changePassword");
        // A three-digit PIN is accepted; entering it twice replaces the PIN and switches the
        // stored lock type from 2 to 1.
        enterPin(pin, "777");
        enterPin(pin, "777");
        assertEquals("777", prefs().getString("password", null));
        assertEquals(1, prefs().getInt("lock_type", 0));
        assertTrue(pin.isFinishing());
        assertNotEquals(Activity.RESULT_OK, shadowOf(pin).getResultCode());

        PatternLock pattern = start(PatternLock.class, "changePassword");
        // Three dots are refused, with a toast naming the four-dot minimum.
        drawPattern(pattern, 0, 1, 2);
        assertEquals("Connect at least 4 dots", ShadowToast.getTextOfLatestToast());
        // A new pattern is drawn though "patternVisible" is not set.
        assertEquals(3, drawPattern(pattern, 6, 7, 8, 4));
        // A second identical drawing confirms the pattern, storing "6784" in drawing order along
        // with lock type 2.
        drawPattern(pattern, 6, 7, 8, 4);
        assertEquals("6784", prefs().getString("pattern", null));
        assertEquals(2, prefs().getInt("lock_type", 0));
        assertTrue(pattern.isFinishing());
        assertNotEquals(Activity.RESULT_OK, shadowOf(pattern).getResultCode());
    }

    @Test
    public void leavingFinishesWithResultOk() {
        ActivityController<PasswordLock> controller = Robolectric.buildActivity(PasswordLock.class).setup();
        // Leaving the PIN screen, by pausing and then stopping it, finishes it with RESULT_OK,
        // unlike the reset and change paths above.
        controller.pause().stop();
        assertTrue(controller.get().isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(controller.get()).getResultCode());
    }

    @Test
    public void forgotAnswerLetsUserSetNewPin() {
        prefs().edit().putString("password", "1234").commit();
        PasswordLock lock = start(PasswordLock.class, null);
        // Forgot with no stored question only shows a toast.
        lock.findViewById(R.id.txtForgot).performClick();
        assertEquals("No security question is set", ShadowToast.getTextOfLatestToast());

        prefs().edit().putString("question", "Colour?").putString("answer", "Blue").commit();
        lock.findViewById(R.id.txtForgot).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("Colour?", ((TextView) dialog.findViewById(R.id.txtQuestion)).getText().toString());
        ((EditText) dialog.findViewById(R.id.txtAnswer)).setText("red");
        // A wrong answer only shows a toast, and Cancel closes the dialog.
        dialog.findViewById(R.id.btn_exit_ok).performClick();
        assertEquals("Wrong answer", ShadowToast.getTextOfLatestToast());
        dialog.findViewById(R.id.btn_exit_cancel).performClick();
        assertFalse(dialog.isShowing());

        lock.findViewById(R.id.txtForgot).performClick();
        dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.txtAnswer)).setText(" bLUE ");
        dialog.findViewById(R.id.btn_exit_ok).performClick();
        assertFalse(dialog.isShowing());
        // After a right answer, the screen takes a new PIN entered twice and then opens
        // MainActivity.
        enterPin(lock, "5555");
        enterPin(lock, "5555");
        assertEquals("5555", prefs().getString("password", null));
        assertEquals(MainActivity.class.getName(), nextStarted(lock));
        assertTrue(lock.isFinishing());
    }
}
