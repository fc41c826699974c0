package omg.games.app.lock.UI;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import omg.games.app.lock.R;

/**
 * The launcher and PIN screen. It asks for the stored secret, or takes a new one twice when none
 * is stored, when "changePassword" is set or after the security question was answered.
 * PatternLock is the same screen with a pattern in place of the PIN.
 */
public class PasswordLock extends Activity {

	/** Steps: ask for the stored secret, take a new one, confirm the new one. */
	static final int CHECK = 0, NEW = 1, CONFIRM = 2;
	private static final int[] TITLES = { R.string.lock_enter, R.string.lock_new, R.string.lock_confirm };

	SharedPreferences prefs;
	TextView titleText;
	View forgotText;
	int step;
	/** The new secret as first entered, until it is confirmed. */
	String firstEntry;
	boolean changing, otherApp, firstRun;
	/** Set before every deliberate exit, so onStop does not also set RESULT_OK. */
	boolean leaving = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		prefs = getSharedPreferences("AppLockPrefName", MODE_PRIVATE);
		changing = getIntent().getBooleanExtra("changePassword", false);
		otherApp = getIntent().getBooleanExtra("isOtherApp", false);
		// The launcher hands over to the pattern screen when the pattern is the lock in use.
		if (!changing && lockType() == 1 && prefs.contains("password") && prefs.getInt("lock_type", 1) == 2) {
			leaving = true;
			startActivity(new Intent(this, PatternLock.class));
			finish();
			return;
		}
		initViews();
		titleText = (TextView) findViewById(R.id.lockTitle);
		forgotText = findViewById(R.id.txtForgot);
		forgotText.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				showForgotDialog();
			}
		});
		firstRun = !changing && !prefs.contains(secretKey());
		setStep(changing || firstRun ? NEW : CHECK);
	}

	/** Pref key of this screen's secret. */
	String secretKey() {
		return "password";
	}

	/** The lock_type stored with a new secret. */
	int lockType() {
		return 1;
	}

	/** What the screen's texts call the secret. */
	int kindText() {
		return R.string.lock_kind_pin;
	}

	/** Why the entry cannot be a new secret, or 0 when it can. */
	int invalidText(String entry) {
		return entry.length() == 0 ? R.string.lock_pin_empty : 0;
	}

	/** Sets the layout; each entry goes to onEntered. */
	void initViews() {
		setContentView(R.layout.password_lock);
		final EditText pinInput = (EditText) findViewById(R.id.pinInput);
		findViewById(R.id.btnPinOk).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				String entry = pinInput.getText().toString();
				pinInput.setText("");
				onEntered(entry);
			}
		});
	}

	void setStep(int newStep) {
		step = newStep;
		titleText.setText(getString(TITLES[step], getString(kindText())));
		// Forgot only shows while the stored secret is asked for.
		forgotText.setVisibility(step == CHECK ? View.VISIBLE : View.GONE);
	}

	void onEntered(String entry) {
		if (step == CHECK) {
			if (entry.equals(prefs.getString(secretKey(), null)))
				unlocked();
			else
				toast(getString(R.string.lock_wrong, getString(kindText())));
		} else if (invalidText(entry) != 0) {
			toast(getString(invalidText(entry)));
		} else if (step == NEW) {
			firstEntry = entry;
			setStep(CONFIRM);
		} else if (!entry.equals(firstEntry)) {
			toast(getString(R.string.lock_mismatch));
			setStep(NEW);
		} else {
			prefs.edit().putString(secretKey(), entry).putInt("lock_type", lockType()).apply();
			if (changing) {
				// Back to Settings without RESULT_OK, so MainActivity stays.
				leaving = true;
				finish();
			} else if (firstRun) {
				leaving = true;
				startActivity(new Intent(this, SecurityQuestion.class));
				finish();
			} else
				unlocked();
		}
	}

	/** The right secret: back to the locked app, or on into MainActivity. */
	void unlocked() {
		leaving = true;
		if (!otherApp)
			startActivity(new Intent(this, MainActivity.class));
		finish();
	}

	/** The right answer to the stored question lets the user set a new secret. */
	void showForgotDialog() {
		String question = prefs.getString("question", null);
		if (question == null) {
			toast(getString(R.string.lock_no_question));
			return;
		}
		final SecurityQuestionDialog dialog = new SecurityQuestionDialog(this);
		dialog.show();
		dialog.setQuestion(question);
		dialog.setCancelButton(R.string.lock_cancel, new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		dialog.setOkButton(R.string.lock_ok, new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// SecurityQuestion stores the answer trimmed.
				if (dialog.answerInput.getText().toString().trim().equalsIgnoreCase(prefs.getString("answer", ""))) {
					dialog.dismiss();
					setStep(NEW);
				} else
					toast(getString(R.string.lock_wrong_answer));
			}
		});
	}

	void toast(String text) {
		Toast.makeText(this, text, Toast.LENGTH_SHORT).show();
	}

	@Override
	public void onBackPressed() {
		leaving = true;
		// On another app, back goes to the home screen, not into the locked app.
		if (otherApp) {
			startActivity(new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_HOME)
					.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
			finish();
		} else
			super.onBackPressed();
	}

	@Override
	protected void onStop() {
		super.onStop();
		// Leaving the screen any other way, such as Home or another app coming to the front,
		// finishes it with RESULT_OK.
		if (!leaving) {
			setResult(RESULT_OK);
			finish();
		}
	}
}
