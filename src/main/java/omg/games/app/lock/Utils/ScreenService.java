package omg.games.app.lock.Utils;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * Acts on the "screen_state" string extra. "false" (screen off) makes the app in front lock again
 * when the screen is back; "true" starts locking when "isLockEnabled" is set.
 */
public class ScreenService extends Service {

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		String screenState = intent.getStringExtra("screen_state");
		if ("false".equals(screenState)) {
			// Any app other than this one then differs from lastPackage and is locked again.
			AppLockingService.lastPackage = getPackageName();
		} else if ("true".equals(screenState)
				&& getSharedPreferences("AppLockPrefName", MODE_PRIVATE).getBoolean("isLockEnabled", true)) {
			LockManager.startLocking(this);
		}
		stopSelf(startId);
		return START_NOT_STICKY;
	}
}
