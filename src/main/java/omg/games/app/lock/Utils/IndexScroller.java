package omg.games.app.lock.Utils;

import android.content.Context;
import android.graphics.Canvas;
import android.view.MotionEvent;
import android.widget.ListAdapter;
import android.widget.ListView;

// SKELETON: to be written.
public class IndexScroller {

	public IndexScroller(Context context, ListView listView) {
	}

	public void draw(Canvas canvas) {
	}

	public boolean contains(float x, float y) {
		return false;
	}

	public void onSizeChanged(int w, int h, int oldw, int oldh) {
	}

	public boolean onTouchEvent(MotionEvent ev) {
		return false;
	}

	public void show() {
	}

	public void setAdapter(ListAdapter adapter) {
	}
}
