/*
 * Settings screen for the lock app, kept in step with the "AppLockPrefName" preferences. It
 * inflates the settings layout and binds its switch, checkboxes and rows. The lock switch writes
 * "isLockEnabled" and calls LockManager to start or stop locking. The two type rows open
 * PasswordLock or PatternLock with "changePassword" set, and the reset row opens SecurityQuestion.
 * onResume() rereads "lock_type" and "patternVisible" to tick the matching boxes, so initViews() must
 * already have filled prefs and the view fields.
 */
package omg.games.app.lock.UI;

import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;

import omg.games.app.lock.R;
import omg.games.app.lock.Utils.LockManager;
import omg.games.app.lock.Utils.SwitchButton;

public class SettingsFragment extends Fragment {
	SwitchButton lockSwitch;
	LinearLayout pinTypeLayout, patternVisibleLayout, patternTypeLayout, resetLayout;
	CheckBox pinCheckBox, patternCheckBox, patternVisibleCheckBox;
	SharedPreferences prefs;
	View rootView;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState){
		// rootView must be assigned before initViews(), because every findViewById there goes
		// through it.
		rootView = inflater.inflate(R.layout.settingscreen, container, false);
		initViews();

		
		return rootView;
	}


	public void initViews(){
		// prefs is first set here, and both the listeners below and onResume() read it, so nothing may
		// use it before initViews() has run.
		prefs = getActivity().getSharedPreferences("AppLockPrefName", Context.MODE_PRIVATE);
		lockSwitch = (SwitchButton) rootView.findViewById(R.id.lockSwitch);
		
		pinTypeLayout = (LinearLayout) rootView.findViewById(R.id.pinType);
		patternTypeLayout = (LinearLayout) rootView.findViewById(R.id.patterntype);
		patternVisibleLayout = (LinearLayout) rootView.findViewById(R.id.patternVisible);
		pinCheckBox = (CheckBox) rootView.findViewById(R.id.pinCheckbox);
		patternCheckBox = (CheckBox) rootView.findViewById(R.id.patternCheckbox);
		patternVisibleCheckBox = (CheckBox) rootView.findViewById(R.id.patternVisibleCheckbox);
		resetLayout = (LinearLayout) rootView.findViewById(R.id.resetLinearLayout);
		
		// A missing "isLockEnabled" key counts as enabled, the same default
		// AppLockingService.onDestroy uses.
		if(prefs.getBoolean("isLockEnabled", true)){
			lockSwitch.setCheckedImmediately(true);
		}else{
			lockSwitch.setCheckedImmediately(false);
		}
		
		lockSwitch.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {

				SharedPreferences.Editor edit = prefs.edit();
                SwitchButton sw=(SwitchButton) view;
				// The checked state is read at click time, and both the stored flag and the
				// LockManager call follow it; apply() writes the preference asynchronously.
				if (sw.isChecked()) {

					edit.putBoolean("isLockEnabled", true);
					LockManager.startLocking(getActivity());
					
				} else {

					edit.putBoolean("isLockEnabled", false);
					LockManager.stopLocking(getActivity());

				}
				edit.apply();
			}
		});
	
		
		
		pinTypeLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view){
				// MainActivity.adShown is set to true before every screen this fragment launches.
				MainActivity.adShown = true;
				Intent intent = new Intent(getActivity(), PasswordLock.class);
				intent.putExtra("changePassword", true);
				// Request code 11 is for the PIN change, and 12 below is for the pattern change.
				getActivity().startActivityForResult(intent, 11);
			}
		});

	
		patternTypeLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view){
				MainActivity.adShown = true;
				Intent intent = new Intent(getActivity(), PatternLock.class);
				intent.putExtra("changePassword", true);
				getActivity().startActivityForResult(intent, 12);
				
			}
		});

	
		
		patternVisibleCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

				// The value is only stored here; onResume() reads it back to restore this box when
				// lock_type is 2.
				if (isChecked) {
					SharedPreferences.Editor edit = prefs.edit();
					edit.putBoolean("patternVisible", true);
					edit.apply();
				} else {
					SharedPreferences.Editor edit = prefs.edit();
					edit.putBoolean("patternVisible", false);
					edit.apply();
				}
			}
		});

	
		

		resetLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view){
				MainActivity.adShown = true;
				Intent intent = new Intent(getActivity(), SecurityQuestion.class);
				intent.putExtra("isreset", true);
				// Like the two rows above, this launch goes through getActivity(), so request code 15
				// reaches MainActivity's onActivityResult unchanged.
				getActivity().startActivityForResult(intent, 15);

			}
		});

		
		
		
	}

	
	@Override
	public void onResume() {
		super.onResume();
		// Lock type 2 is the pattern lock, anything else is the PIN lock
		if(prefs.getInt("lock_type", 1)==2){

			pinCheckBox.setChecked(false);
			patternCheckBox.setChecked(true);

			// The pattern-visibility row shows only for the pattern lock; a stored lock_type of 1,
			// or no key at all, ticks the PIN box and hides the row with GONE.
			patternVisibleLayout.setVisibility(View.VISIBLE);

			if(prefs.getBoolean("patternVisible", false)){
				patternVisibleCheckBox.setChecked(true);
			}else{
				patternVisibleCheckBox.setChecked(false);
			}

			
		}else{
			pinCheckBox.setChecked(true);
			patternCheckBox.setChecked(false);
			patternVisibleLayout.setVisibility(View.GONE);
			

		}
		
	}
}
