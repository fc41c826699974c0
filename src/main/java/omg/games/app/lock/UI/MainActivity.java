/*
 * Hosts the app's main screen: a navigation drawer whose five entries, at positions 0 to 4, open
 * the app lock, photo, video, settings and about fragments in one container. showFragment either
 * pops back to an existing back-stack entry named after the fragment's class or pushes a new one,
 * and a back-stack listener together with selectItem keeps the drawer check and the title matched
 * to the fragment on top. onCreate also starts ScreenService, renames a hidden .PrivateData folder
 * on external storage to .applocklite and requests an interstitial ad that is shown as soon as it
 * loads. The static adShown flag lets onStop tell an ad covering the screen apart from the user
 * leaving, which finishes the activity.
 */
package omg.games.app.lock.UI;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.widget.Toolbar;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;

import java.io.File;
import java.util.ArrayList;

import omg.games.app.lock.R;
import omg.games.app.lock.Utils.ScreenService;
import omg.games.app.lock.drawer.DrawerItem;
import omg.games.app.lock.drawer.DrawerListAdapter;

public class MainActivity extends Activity {

	private DrawerLayout drawerLayout;
	private ListView drawerList;
	private TextView welcomeText;
	private ActionBarDrawerToggle drawerToggle;
	private CharSequence originalTitle, title;
	private ArrayList<DrawerItem> menuItems;
	private DrawerListAdapter menuAdapter;
	Toolbar toolbar;
	private InterstitialAd interstitialAd;
	FragmentManager fragmentManager;
	/**
	 * True only between an ad loading and the next stop or close; onStart, onActivityResult and
	 * onAdClosed reset it.
	 */
	public static boolean adShown = false;
	/**
	 * onKeyDown reads this to find out whether a gallery fragment is in selection mode.
	 */
	Fragment currentFragment = null;

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// The toggle is told of configuration changes so its drawer indicator is redrawn to match.
		drawerToggle.onConfigurationChanged(newConfig);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		
		setContentView(R.layout.activity_main);
		title = originalTitle = getTitle();
		toolbar = (Toolbar) findViewById(R.id.toolbar);
		setActionBar(toolbar);
		fragmentManager = getFragmentManager();
		drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
		drawerList = (ListView) findViewById(R.id.list_slidermenu);
		welcomeText = (TextView) findViewById(R.id.welcometext);

		// Setting background color to status bar.
		drawerLayout.setStatusBarBackgroundColor(getResources().getColor(
				R.color.colorPrimaryDark));

		// Set click listener for drawer layout list items
		drawerList.setOnItemClickListener(new DrawerItemClickListener());

		adShown = false;

		// Initializing menu items
		menuItems = new ArrayList<DrawerItem>();

		// Adding menu items
		menuItems.add(new DrawerItem("AppLock", R.mipmap.ic_applock));
		menuItems.add(new DrawerItem("Photo Lock", R.mipmap.ic_photos));
		menuItems.add(new DrawerItem("Video Lock", R.mipmap.ic_videos));
		menuItems.add(new DrawerItem("Settings", R.mipmap.ic_setting));
		menuItems.add(new DrawerItem("About us", R.mipmap.ic_about));

		// Initialize adapter
		menuAdapter = new DrawerListAdapter(
				getApplicationContext(), menuItems);

		// Setting the adapter
		drawerList.setAdapter(menuAdapter);

		// drawer toggle setup
		drawerToggle = new ActionBarDrawerToggle(this,
				drawerLayout, toolbar, R.string.app_name, R.string.app_name);
		drawerLayout.setDrawerListener(drawerToggle); // drawer listener set

		// Only on a fresh start; after recreation the FragmentManager restores the container and
		// back stack itself, and adding again would stack a duplicate.
		if (savedInstanceState == null)
			showFragment(0);

		// Keep the drawer selection in sync with the fragment on top of the back stack
		fragmentManager.addOnBackStackChangedListener(new FragmentManager.OnBackStackChangedListener() {

			@Override
			public void onBackStackChanged() {
				currentFragment = fragmentManager.findFragmentById(R.id.frame_container);
				if (currentFragment instanceof AppLockFragment)
					selectItem(0);
				else if (currentFragment instanceof ImageGalleryFragment)
					selectItem(1);
				else if (currentFragment instanceof VideoGalleryFragment)
					selectItem(2);
				else if (currentFragment instanceof SettingsFragment)
					selectItem(3);
				else if (currentFragment instanceof AboutFragment)
					selectItem(4);
			}
		});

		Intent startIntent = new Intent(this, ScreenService.class);
		startIntent.putExtra("screen_state", "true");
		startService(startIntent);
		
		// The rename result is only logged, so a failed rename leaves the old folder in place.
		File file = new File(Environment.getExternalStorageDirectory(),".PrivateData");
		if(file.exists()){
			Log.d("RENAMED------", file.renameTo(new File(Environment.getExternalStorageDirectory(),".applocklite")) +" ");
		}
		initAds();

	}

	@Override
	protected void onPostCreate(Bundle savedInstanceState) {
		super.onPostCreate(savedInstanceState);
		// Sync the drawer toggle indicator with the drawer state
		drawerToggle.syncState();
	}

	@Override
	public void setTitle(CharSequence title) {
		this.title = title;
		// The span covers the whole title so it is drawn white in the action bar.
		SpannableString s = new SpannableString(MainActivity.this.title);
		s.setSpan(new ForegroundColorSpan(Color.WHITE), 0, s.toString()
				.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		getActionBar().setTitle(s);
	}

	/**
	 * Slide menu item click listener
	 * */
	private class DrawerItemClickListener implements
			ListView.OnItemClickListener {
		/**
		 * The list position goes straight into showFragment's switch, so menuItems order must
		 * match its cases.
		 */
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {

			// display view for selected nav drawer item
			showFragment(position);
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		// Activate the navigation drawer toggle
		if (drawerToggle.onOptionsItemSelected(item))
			return true;

		return super.onOptionsItemSelected(item);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back first leaves a gallery's selection mode, then finishes when one back-stack entry
		// remains, since popping that last entry would leave the container empty.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (currentFragment instanceof ImageGalleryFragment
					&& ((ImageGalleryFragment) currentFragment).selectionMode) {
				((ImageGalleryFragment) currentFragment)
						.exitSelectionMode();
				return true;
			}
			if (currentFragment instanceof VideoGalleryFragment
					&& ((VideoGalleryFragment) currentFragment).selectionMode) {
				((VideoGalleryFragment) currentFragment).exitSelectionMode();
				return true;
			}
			if (fragmentManager.getBackStackEntryCount() == 1) {
				finish();
				return true;
			}
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * For position 1 with a back stack of AppLock, Photo, Settings, the Settings entry is popped
	 * and Photo stays; with AppLock alone, a new Photo fragment is pushed under its class name.
	 */
	private void showFragment(int position) {
		// After an early return with nothing popped, currentFragment stays null, so the
		// selection-mode checks in onKeyDown no longer apply.
		currentFragment = null;
		switch (position) {
		case 0:
			// home
			if (fragmentManager.popBackStackImmediate(AppLockFragment.class.getName(), 0)) {
				selectItem(position);
				return;
			}
			// Catches the fragment already being on top, where the pop above returned false.
			if (fragmentManager.findFragmentById(R.id.frame_container) instanceof AppLockFragment) {
				selectItem(position);
				return;
			}
			currentFragment = new AppLockFragment();
			break;
		case 1:
			if (fragmentManager.popBackStackImmediate(ImageGalleryFragment.class.getName(), 0)) {
				selectItem(position);
				return;
			}
			if (fragmentManager.findFragmentById(R.id.frame_container) instanceof ImageGalleryFragment) {
				selectItem(position);
				return;
			}
			currentFragment = new ImageGalleryFragment();
			break;
		case 2:
			if (fragmentManager.popBackStackImmediate(VideoGalleryFragment.class.getName(), 0)) {
				selectItem(position);
				return;
			}
			if (fragmentManager.findFragmentById(R.id.frame_container) instanceof VideoGalleryFragment) {
				selectItem(position);
				return;
			}
			currentFragment = new VideoGalleryFragment();
			break;
		case 3:
			if (fragmentManager.popBackStackImmediate(SettingsFragment.class.getName(), 0)) {
				selectItem(position);
				return;
			}

			if (fragmentManager.findFragmentById(R.id.frame_container) instanceof SettingsFragment) {
				selectItem(position);
				return;
			}
			currentFragment = new SettingsFragment();
			break;

		case 4:
			if (fragmentManager.popBackStackImmediate(AboutFragment.class.getName(), 0)) {
				selectItem(position);
				return;
			}

			if (fragmentManager.findFragmentById(R.id.frame_container) instanceof AboutFragment) {
				selectItem(position);
				return;
			}
			currentFragment = new AboutFragment();
			break;

		default:
			break;
		}
		// Stays null for a position outside 0 to 4, so such a click changes nothing.
		if (currentFragment != null) {
			fragmentManager
					.beginTransaction()
					.replace(R.id.frame_container, currentFragment)
					.addToBackStack(currentFragment.getClass().getName()).commit();

			selectItem(position);
		}
	}

	public void selectItem(int position) {
		drawerList.setItemChecked(position, true);
		drawerList.setSelection(position);
		// The title comes from menuItems, so position must be a valid index there.
		setTitle(menuItems.get(position).getTitle());
		// close the drawer
		drawerLayout.closeDrawer(Gravity.START);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		adShown = false;
		// A child activity started with one of these request codes that returns RESULT_OK closes
		// this screen too.
		if ((requestCode == 1 || requestCode == 2 || requestCode == 11 || requestCode == 12  || requestCode == 15) && resultCode == RESULT_OK) {
			finish();
		}
	}

	/**
	 * onAdLoaded raises adShown before showing, so the stop caused by the ad covering the screen
	 * does not finish the activity; a failed load leaves adShown false.
	 */
	private InterstitialAd createInterstitialAd() {
		InterstitialAd interstitialAd = new InterstitialAd(this);
		interstitialAd.setAdUnitId(getString(R.string.admob_interstitial));
		interstitialAd.setAdListener(new AdListener() {

			@Override
			public void onAdClosed() {
				adShown = false;
			}

			@Override
			public void onAdLoaded() {
				adShown = true;
				showInterstitialAd();
			}



			@Override
			public void onAdFailedToLoad(int errorCode) {

			}
		});
		return interstitialAd;
	}

	private void showInterstitialAd() {
		// Guards against the ad not yet existing or not having loaded.
		if (interstitialAd != null && interstitialAd.isLoaded()) {
			interstitialAd.show();
		}
	}

	private void loadInterstitialAd() {
		AdRequest adRequest = new AdRequest.Builder().build();
		// Relies on interstitialAd having been assigned, which initAds does just before this call.
		interstitialAd.loadAd(adRequest);
	}

	@Override
	protected void onDestroy() {
		if (facebookAd != null)
			facebookAd.destroy();

		super.onDestroy();
	}

	public void initAds() {
		// The Mobile Ads SDK is initialized with the app id before the interstitial is built and
		// loaded.
		MobileAds.initialize(getApplicationContext(),
				getResources().getString(R.string.app_id));

		interstitialAd = createInterstitialAd();
		loadInterstitialAd();

	}

	@Override
	protected void onStop() {
		super.onStop();
		// Any stop not caused by the ad finishes the main screen, so the app starts afresh next
		// time; a stop during the ad only clears the flag for the following stop.
		if (!adShown) {
			finish();
		} else
			adShown = false;
	}

	@Override
	protected void onStart() {
		super.onStart();
		adShown = false;
	}

	com.facebook.ads.InterstitialAd facebookAd;
}
