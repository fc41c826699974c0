package omg.games.app.lock.adapter;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.SectionIndexer;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import omg.games.app.lock.R;
import omg.games.app.lock.Utils.AppLockingService;

/**
 * Shows each app as a row with its icon, its label and a lock mark; a tap locks or unlocks the
 * app. The sections for the index bar are the first letters of the labels, in list order.
 */
public class AppListAdapter extends BaseAdapter implements SectionIndexer {

	private Context context;
	private List<ResolveInfo> apps;
	private PackageManager packageManager;
	private SharedPreferences prefs;
	private ArrayList<String> labels = new ArrayList<String>();
	private ArrayList<String> sections = new ArrayList<String>();
	private ArrayList<Integer> sectionStarts = new ArrayList<Integer>();

	public AppListAdapter(Context context, List<ResolveInfo> apps) {
		this.context = context;
		this.apps = apps;
		packageManager = context.getPackageManager();
		prefs = context.getSharedPreferences("AppLockPrefName", Context.MODE_PRIVATE);
		for (int i = 0; i < apps.size(); i++) {
			// The same label the list is sorted by, so equal first letters follow each other.
			String label = apps.get(i).activityInfo.applicationInfo.loadLabel(packageManager).toString();
			labels.add(label);
			String letter = label.substring(0, 1);
			if (sections.isEmpty() || !letter.equals(sections.get(sections.size() - 1))) {
				sections.add(letter);
				sectionStarts.add(i);
			}
		}
	}

	@Override
	public int getCount() {
		return apps.size();
	}

	@Override
	public Object getItem(int position) {
		return apps.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.applist_item, parent, false);
		}
		final String packageName = apps.get(position).activityInfo.packageName;
		((ImageView) convertView.findViewById(R.id.appIcon)).setImageDrawable(apps.get(position).loadIcon(packageManager));
		((TextView) convertView.findViewById(R.id.appName)).setText(labels.get(position));
		convertView.findViewById(R.id.lockMark).setSelected(lockedApps().contains(packageName + "##"));
		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				toggleLock(packageName);
			}
		});
		return convertView;
	}

	private String lockedApps() {
		return prefs.getString("lockedApp", "");
	}

	/**
	 * Adds or removes "packageName##" in "lockedApp" and gives the new value to a running
	 * AppLockingService.
	 */
	private void toggleLock(String packageName) {
		String lockedApps = lockedApps();
		if (lockedApps.contains(packageName + "##"))
			lockedApps = lockedApps.replace(packageName + "##", "");
		else
			lockedApps = lockedApps + packageName + "##";
		prefs.edit().putString("lockedApp", lockedApps).apply();
		AppLockingService.lockedApps = lockedApps;
		notifyDataSetChanged();
	}

	@Override
	public Object[] getSections() {
		return sections.toArray();
	}

	@Override
	public int getPositionForSection(int section) {
		return sectionStarts.get(section);
	}

	@Override
	public int getSectionForPosition(int position) {
		int section = 0;
		while (section + 1 < sectionStarts.size() && sectionStarts.get(section + 1) <= position)
			section++;
		return section;
	}
}
