package omg.games.app.lock.UI;

import android.app.Activity;

// SKELETON: to be written.
public class PasswordLock extends Activity {
}
