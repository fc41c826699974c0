package omg.games.app.lock.UI;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import omg.games.app.lock.R;

/**
 * PasswordLock with a 3x3 pattern of at least 4 dots in place of the PIN.
 */
public class PatternLock extends PasswordLock {

	PatternView patternView;

	@Override
	String secretKey() {
		return "pattern";
	}

	@Override
	int lockType() {
		return 2;
	}

	@Override
	int kindText() {
		return R.string.lock_kind_pattern;
	}

	@Override
	int invalidText(String entry) {
		return entry.length() < 4 ? R.string.lock_pattern_short : 0;
	}

	@Override
	void initViews() {
		setContentView(R.layout.pattern_lock);
		patternView = new PatternView(this);
		((FrameLayout) findViewById(R.id.patternHolder)).addView(patternView);
	}

	@Override
	void setStep(int newStep) {
		super.setStep(newStep);
		// A new pattern is always drawn, the stored one only when "patternVisible" is set.
		patternView.showPath = newStep != CHECK || prefs.getBoolean("patternVisible", false);
	}

	/**
	 * 3x3 dots. The pattern is the string of the touched dots' indices, 0 to 8 row by row; it is
	 * entered when the finger is lifted, and kept until the next touch.
	 */
	public class PatternView extends View {

		String pattern = "";
		boolean showPath;
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

		public PatternView(Context context) {
			super(context);
			paint.setStrokeWidth(8);
		}

		float centerX(int dot) {
			return (dot % 3 + 0.5f) * getWidth() / 3;
		}

		float centerY(int dot) {
			return (dot / 3 + 0.5f) * getHeight() / 3;
		}

		@Override
		public boolean onTouchEvent(MotionEvent event) {
			if (event.getAction() == MotionEvent.ACTION_DOWN)
				pattern = "";
			// A dot joins when the finger comes within a third of a cell of its centre.
			for (int dot = 0; dot < 9; dot++) {
				if (pattern.indexOf('0' + dot) < 0
						&& Math.hypot(event.getX() - centerX(dot), event.getY() - centerY(dot)) < getWidth() / 9f)
					pattern += dot;
			}
			if (event.getAction() == MotionEvent.ACTION_UP)
				onEntered(pattern);
			invalidate();
			return true;
		}

		@Override
		protected void onDraw(Canvas canvas) {
			String path = showPath ? pattern : "";
			paint.setColor(getResources().getColor(R.color.colorAccent));
			for (int i = 1; i < path.length(); i++) {
				int from = path.charAt(i - 1) - '0', to = path.charAt(i) - '0';
				canvas.drawLine(centerX(from), centerY(from), centerX(to), centerY(to), paint);
			}
			for (int dot = 0; dot < 9; dot++) {
				paint.setColor(path.indexOf('0' + dot) < 0 ? Color.GRAY : getResources().getColor(R.color.colorAccent));
				canvas.drawCircle(centerX(dot), centerY(dot), getWidth() / 20f, paint);
			}
		}
	}
}
