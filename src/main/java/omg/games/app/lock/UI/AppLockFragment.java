/*
 * Lists every launchable app on the device except this one in a fast-scroll list sorted by label.
 * It then starts or stops locking from a stored preference and asks for usage access on platforms
 * that have it. onCreateView inflates the layout and calls setupList, which does all the work
 * inside one try. Any exception is printed and the steps after it are skipped.
 */
package omg.games.app.lock.UI;

import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import omg.games.app.lock.R;
import omg.games.app.lock.Utils.IndexableListView;
import omg.games.app.lock.Utils.LockManager;
import omg.games.app.lock.adapter.AppListAdapter;

public class AppLockFragment extends Fragment {

    IndexableListView listView;
    PackageManager packageManager;
    View rootView;
    SharedPreferences prefs;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView=inflater.inflate(R.layout.applistview, container,false);
        setupList();
        return rootView;
    }

    public void setupList(){
        try {
            prefs=getActivity().getSharedPreferences("AppLockPrefName", Context.MODE_PRIVATE);
            // The label comparator reads this field, so it must be set before the sort below.
            packageManager = getActivity().getPackageManager();

            listView = (IndexableListView) rootView.findViewById(R.id.listView);

            if (LockManager.checkStatus(getActivity())) {
            }

            Intent main = new Intent(Intent.ACTION_MAIN, null);
            main.addCategory(Intent.CATEGORY_LAUNCHER);

            List<ResolveInfo> appInfoList = getActivity().getPackageManager().queryIntentActivities(main, 0);
            // Sorting loaded labels with String.compareTo is case-sensitive, so "Zoom" sorts
            // before "alpha".
            Collections.sort(appInfoList, new LabelComparator());

            // Leave this app itself out of the list
            for (ResolveInfo info : appInfoList) {
                // Only the first match is removed. The break ends the loop right after, because
                // continuing a for-each over a list that was just changed would throw
                // ConcurrentModificationException.
                if (getActivity().getPackageName().equals(info.activityInfo.packageName)) {
                    appInfoList.remove(info);
                    break;
                }
            }

            AppListAdapter adapter = new AppListAdapter(getActivity(), appInfoList);
            listView.setAdapter(adapter);
            listView.setFastScrollEnabled(true);

            // A missing preference counts as enabled, so locking starts when the value was never
            // stored.
            if (prefs.getBoolean("isLockEnabled", true)) {
                LockManager.startLocking(getActivity());

            } else {

                LockManager.stopLocking(getActivity());
            }
            // Usage access is checked only on API 22 and above; older devices skip the request.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1) {
                if (!LockManager.hasUsageAccess(getActivity())) {
                    LockManager.requestUsageAccess(getActivity());

                }
            }
        }catch (Exception e){e.printStackTrace();}
    }

    /**
     * Each comparison loads both labels again from the package manager; nothing is cached between
     * calls.
     */
    public class LabelComparator implements Comparator<ResolveInfo> {
        public int compareLabels(ResolveInfo info1, ResolveInfo info2) {
            return info1.activityInfo.applicationInfo.loadLabel(packageManager).toString().compareTo(info2.activityInfo.applicationInfo
                    .loadLabel(packageManager).toString());
        }

        @Override
        public int compare(ResolveInfo lhs, ResolveInfo rhs) {
           return compareLabels(lhs, rhs);
        }
    }

}
