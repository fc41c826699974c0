/*
 * Feeds a list of DrawerItem objects to a list view, one inflated drawer_list_item row per item
 * showing the item's icon resource and title.
 */
package omg.games.app.lock.drawer;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;

import omg.games.app.lock.R;

/**
 * Shows each drawer item as a row with its icon and its title.
 */
public class DrawerListAdapter extends BaseAdapter {

	private Context context;
	private ArrayList<DrawerItem> items;

	/**
	 * Keeps the caller's list itself rather than a copy, so the count and the rows follow that
	 * list's contents whenever the view next asks.
	 */
	public DrawerListAdapter(Context context, ArrayList<DrawerItem> items) {
		this.context = context;
		this.items = items;
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public Object getItem(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A recycled row is refilled rather than inflated again; both the icon and the title are
		// set again for every position.
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.drawer_list_item, parent, false);
		}
		ImageView icon = (ImageView) convertView.findViewById(R.id.icon);
		TextView title = (TextView) convertView.findViewById(R.id.title);
		icon.setImageResource(items.get(position).getIcon());
		title.setText(items.get(position).getTitle());
		return convertView;
	}
}
