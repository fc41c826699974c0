/*
 * Background service that watches which app is in the foreground. When the user switches into a
 * package listed in the "lockedApp" preference, it opens the PatternLock or PasswordLock screen
 * for that package. On API 22 and up, a Timer started in onCreate calls checkForegroundApp() every
 * 500 ms; below that, the check runs only from onStart. The foreground package comes from usage
 * stats, the running process list or the running task list, depending on API level. State is kept
 * in static fields shared with the timer thread, chiefly lastPackage, which stops one app from
 * being locked again on every tick.
 */
package omg.games.app.lock.Utils;

import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.app.Service;
import android.app.usage.UsageEvents;
import android.app.usage.UsageStats;
import android.app.usage.UsageStatsManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.IBinder;
import android.text.TextUtils;
import android.util.Log;

import java.util.List;
import java.util.SortedMap;
import java.util.Timer;
import java.util.TimerTask;
import java.util.TreeMap;

import omg.games.app.lock.UI.PasswordLock;
import omg.games.app.lock.UI.PatternLock;

@SuppressLint("NewApi")
public class AppLockingService extends Service {
    /**
     * The timer is only created on API 22 and up, which is why onDestroy null-checks it.
     */
    static Timer timer;

    public static ActivityManager activityManager;//activityManager value is assigned on oncreate() of this service
    public static String foregroundPackage = "a";
    public static String lastPackage = "";
    /**
     * Packages listed here are never locked; entries are matched as "name##", the same format as
     * lockedApps.
     */
    public static String whitelist = "android##com.google.android.gms##";

    public static UsageStatsManager usageStatsManager;//usageStatsManager value is assigned on oncreate() of this service
    /**
     * Read once from the "lockedApp" preference in onCreate. Matching looks for "package##" inside
     * this string, so "com.a##com.b##" matches com.b.
     */
    public static String lockedApps;
    SharedPreferences prefs;
    private Context context;
    private ScreenReceiver mReceiver;

    public AppLockingService() {
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        Log.d("ONCREATE ", " SERVICE ");

        context = this;
        activityManager = (ActivityManager) getSystemService(ACTIVITY_SERVICE);


        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1) {

            usageStatsManager = (UsageStatsManager) getSystemService(USAGE_STATS_SERVICE);
        }
        prefs = getSharedPreferences("AppLockPrefName", MODE_PRIVATE);
        lockedApps = prefs.getString("lockedApp", "");


        IntentFilter intentFilter = new IntentFilter(Intent.ACTION_SCREEN_ON);
        intentFilter.addAction(Intent.ACTION_SCREEN_OFF);

        mReceiver = new ScreenReceiver();
        registerReceiver(mReceiver, intentFilter);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1) {
            timer = new Timer();
            // Fixed-rate schedule with no initial delay; run() executes on the Timer's own thread,
            // not the main thread.
            timer.scheduleAtFixedRate(new TimerTask() {
                @Override
                public void run() {

                    checkForegroundApp();
                }
            }, 0, 500);
        }
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.d("AppLockingService", "ON DESTROY");

        if(timer!=null)
            timer.cancel();
        unregisterReceiver(mReceiver);
         try {
             SharedPreferences prefs = getSharedPreferences("AppLockPrefName", MODE_PRIVATE);
             // A missing key counts as enabled, so a destroyed service hands back to
             // LockManager.startLocking unless locking was switched off.
             if(prefs.getBoolean("isLockEnabled", true))
                 LockManager.startLocking(context);
         }catch (Exception e){
             e.printStackTrace();
         }
    }

    @Override
    public void onStart(Intent intent, int startid) {
        super.onStart(intent, startid);
        checkForegroundApp();
    }

    public void checkForegroundApp() {


        // Keyed by last-used time so that lastKey() gives the most recent app. Stats sharing a
        // timestamp overwrite each other, and the later one in the list wins.
        SortedMap<Long, UsageStats> usageStatsSortedMap = new TreeMap<>();

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1) {
            //Getting the usagestats of recent 2.5 minutes from current time
            final long timeNow = System.currentTimeMillis();
            // If no app was used in this window, the map stays empty and foregroundPackage keeps
            // its value from the previous tick.
            List<UsageStats> applist = usageStatsManager.queryUsageStats(UsageStatsManager.INTERVAL_DAILY, timeNow - (150000), timeNow);

            Log.d("DDDDDDDD", applist.size() + " ");

            if (applist != null) {
                for (UsageStats usageStats : applist) {
                    usageStatsSortedMap.put(usageStats.getLastTimeUsed(), usageStats);

                }
                if (usageStatsSortedMap != null && !usageStatsSortedMap.isEmpty()) {
                    //Taking the app whose USAGESTATS is last
                    foregroundPackage = (usageStatsSortedMap.get(usageStatsSortedMap.lastKey())).getPackageName();

                    // On android 23 and above a locked app is also checked against the latest usage event
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && lockedApps.contains(foregroundPackage + "##")) {

                        // Walk to the most recent usage event
                        UsageEvents usageEvents = usageStatsManager.queryEvents(timeNow - (1000 * 150), timeNow + 5);
                        // One Event object is refilled on each step, so after the loop it holds
                        // the latest event; if there are no events, it keeps its initial values.
                        UsageEvents.Event usageEvent = new UsageEvents.Event();
                        while (usageEvents.hasNextEvent()) {

                            usageEvents.getNextEvent(usageEvent);
                        }
                        // Either early return skips the lock launch and leaves lastPackage
                        // unchanged for this tick. Locking goes ahead only when the latest event
                        // belongs to this package and is not a user interaction.
                        if (foregroundPackage.equals(usageEvent.getPackageName()) && usageEvent.getEventType() == UsageEvents.Event.USER_INTERACTION) {
                            // latest event is a user interaction in this package, nothing to lock
                            return;
                        } else if (!foregroundPackage.equals(usageEvent.getPackageName())) {// latest event belongs to another app
                            return;
                        }
                    }
                }

            }
        } else if (Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT_WATCH) {
            // The first entry of the running process list is taken as the foreground app.
            foregroundPackage = activityManager.getRunningAppProcesses().get(0).processName;
        } else {
            // Only the top task is requested, and its top activity's package is used.
            List<ActivityManager.RunningTaskInfo> taskInfo = activityManager.getRunningTasks(1);
            ComponentName componentInfo = taskInfo.get(0).topActivity;
            foregroundPackage = componentInfo.getPackageName();
        }

        //this app itself is never locked
        if (!foregroundPackage.equals(this.getPackageName())) {


            if (TextUtils.isEmpty(lastPackage))// at start of service this lastPackage is empty that's why it is set to foregroundpackage in this if condition for preventing locking of pakcage.
                lastPackage = foregroundPackage;
            else if (!lastPackage.equals(foregroundPackage) && !whitelist.contains(foregroundPackage + "##")) {

                // current foreground package is different from last and is not in whitelist

                    //if this foreground package is present in locked app list then go in this if block
                    if (lockedApps.contains(foregroundPackage + "##")) {
                        Log.d("NEW APP LOCKED", foregroundPackage);
                        // lock_type 2 picks the pattern screen and any other value picks the PIN
                        // screen, the same rule SettingsFragment applies.
                        if (prefs.getInt("lock_type", 1) == 2) {

                            // NEW_TASK is needed because the start comes from a service context,
                            // and CLEAR_TASK clears that task first. The extras tell the lock
                            // screen that it guards another app, and which one.
                            Intent intent = new Intent(this, PatternLock.class)         //PatternLock class
                                    .setFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                                    .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);

                            intent.putExtra("isOtherApp", true);
                            intent.putExtra("packagename", foregroundPackage); // foregroundPackage is the package to be locked
                            context.startActivity(intent);
                        } else {

                            Intent intent = new Intent(this, PasswordLock.class)
                                    .setFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                                    .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);

                            intent.putExtra("isOtherApp", true);
                            intent.putExtra("packagename", foregroundPackage);
                            context.startActivity(intent);

                        }
                    }

                    // This runs whether or not the package was locked, so an unlocked app also
                    // becomes the reference. For example, last com.x and now an unlocked com.y
                    // leaves lastPackage as com.y.
                    lastPackage = foregroundPackage;


            }
        }

    }
}
