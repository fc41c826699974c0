package omg.games.app.lock.UI;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import omg.games.app.lock.R;

/**
 * Stores the recovery question and its answer. With "isreset" (from Settings) it then finishes,
 * otherwise (first run) it goes on into MainActivity.
 */
public class SecurityQuestion extends Activity {

	/** Set before every deliberate exit, so onStop does not also set RESULT_OK. */
	boolean leaving = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.security_question);
		final EditText questionInput = (EditText) findViewById(R.id.txtSqQuestion);
		final EditText answerInput = (EditText) findViewById(R.id.txtSqAnswer);
		findViewById(R.id.btnSqSave).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				String question = questionInput.getText().toString().trim();
				// Stored trimmed; the lock screens compare the trimmed answer in any case.
				String answer = answerInput.getText().toString().trim();
				if (question.length() == 0 || answer.length() == 0) {
					Toast.makeText(SecurityQuestion.this, R.string.sq_fill_both, Toast.LENGTH_SHORT).show();
					return;
				}
				getSharedPreferences("AppLockPrefName", MODE_PRIVATE).edit()
						.putString("question", question).putString("answer", answer).apply();
				leaving = true;
				if (!getIntent().getBooleanExtra("isreset", false))
					startActivity(new Intent(SecurityQuestion.this, MainActivity.class));
				finish();
			}
		});
	}

	@Override
	public void onBackPressed() {
		leaving = true;
		super.onBackPressed();
	}

	@Override
	protected void onStop() {
		super.onStop();
		// Leaving the screen any other way finishes it with RESULT_OK, as on the lock screens.
		if (!leaving) {
			setResult(RESULT_OK);
			finish();
		}
	}
}
