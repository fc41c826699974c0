package omg.games.app.lock.Utils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Registered by AppLockingService. Hands screen on and off to ScreenService as the string extra
 * "screen_state": "true" for on, "false" for off.
 */
public class ScreenReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		String screenState;
		if (Intent.ACTION_SCREEN_OFF.equals(intent.getAction()))
			screenState = "false";
		else if (Intent.ACTION_SCREEN_ON.equals(intent.getAction()))
			screenState = "true";
		else
			return;
		Intent serviceIntent = new Intent(context, ScreenService.class);
		serviceIntent.putExtra("screen_state", screenState);
		context.startService(serviceIntent);
	}
}
