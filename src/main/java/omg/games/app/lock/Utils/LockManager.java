package omg.games.app.lock.Utils;

import android.app.ActivityManager;
import android.app.AppOpsManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Process;
import android.provider.Settings;
import android.widget.Toast;

/**
 * Starts and stops AppLockingService, checks and requests usage access, and opens the store page
 * or another app for sharing.
 */
public class LockManager {

	/**
	 * Whether AppLockingService is running.
	 */
	public static boolean checkStatus(Context context) {
		ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		for (ActivityManager.RunningServiceInfo service : activityManager.getRunningServices(Integer.MAX_VALUE)) {
			if (AppLockingService.class.getName().equals(service.service.getClassName()))
				return true;
		}
		return false;
	}

	public static void startLocking(Context context) {
		context.startService(new Intent(context, AppLockingService.class));
	}

	public static void stopLocking(Context context) {
		context.stopService(new Intent(context, AppLockingService.class));
	}

	public static boolean hasUsageAccess(Context context) {
		AppOpsManager appOps = (AppOpsManager) context.getSystemService(Context.APP_OPS_SERVICE);
		return appOps.checkOpNoThrow(AppOpsManager.OPSTR_GET_USAGE_STATS, Process.myUid(),
				context.getPackageName()) == AppOpsManager.MODE_ALLOWED;
	}

	/**
	 * Opens the usage-access settings, with OverlayPermission's panel telling what to allow.
	 */
	public static void requestUsageAccess(Context context) {
		context.startActivity(new Intent(Settings.ACTION_USAGE_ACCESS_SETTINGS)
				.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
		context.startService(new Intent(context, OverlayPermission.class));
	}

	/**
	 * Opens the store app's page, or the web page when nothing handles the market link.
	 */
	public static void openPlayStore(Context context, String packageName) {
		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName));
		if (intent.resolveActivity(context.getPackageManager()) == null)
			intent.setData(Uri.parse("https://play.google.com/store/apps/details?id=" + packageName));
		context.startActivity(intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
	}

	/**
	 * Sends the text to the given app, or says that the app is not installed.
	 */
	public static void shareViaApp(Context context, String appPackage, String text) {
		Intent intent = new Intent(Intent.ACTION_SEND)
				.setType("text/plain")
				.putExtra(Intent.EXTRA_TEXT, text)
				.setPackage(appPackage)
				.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		if (intent.resolveActivity(context.getPackageManager()) == null) {
			Toast.makeText(context, "The app is not installed", Toast.LENGTH_SHORT).show();
			return;
		}
		context.startActivity(intent);
	}
}
