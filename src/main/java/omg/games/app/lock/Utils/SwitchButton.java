package omg.games.app.lock.Utils;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Switch;

/**
 * The settings switch. A tap toggles it before its click listener runs.
 */
public class SwitchButton extends Switch {

	public SwitchButton(Context context) {
		super(context);
	}

	public SwitchButton(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * Sets the state without the thumb animation.
	 */
	public void setCheckedImmediately(boolean checked) {
		setChecked(checked);
		jumpDrawablesToCurrentState();
	}
}
