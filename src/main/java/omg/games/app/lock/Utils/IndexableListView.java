/*
 * ListView that can overlay an IndexScroller index bar on its rows. The scroller exists only while
 * fast scroll is enabled. Meanwhile, drawing, size changes, touches and adapter changes are
 * passed to it, and touches it accepts never reach the list. A fling on the list shows the bar.
 */
package omg.games.app.lock.Utils;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.widget.ListAdapter;
import android.widget.ListView;

public class IndexableListView extends ListView {

	private boolean fastScrollEnabled = false;
	private IndexScroller indexer = null;
	private GestureDetector gestureDetector = null;

	public IndexableListView(Context context) {
		super(context);
		
	}

	public IndexableListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public IndexableListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);

	}

	@Override
	public void draw(Canvas canvas) {
	    super.draw(canvas);
		// Overlay index bar
		if (indexer != null) {
			// The bar is drawn after super.draw so that it sits over the list content.
			indexer.draw(canvas);
		}
	}

	@Override
	public boolean isFastScrollEnabled() {
		return fastScrollEnabled;
	}

	/**
	 * Handle touch event to allow scrolling when swipe the index bar.
	 */
	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		// Intercept ListView's touch event
		if (indexer != null && indexer.contains(ev.getX(),ev.getY()))
			return true;

		return super.onInterceptTouchEvent(ev);
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		if (indexer != null) {

			indexer.onSizeChanged(w, h, oldw, oldh);
		}

	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		// Intercept ListView's touch event
		if (indexer != null && indexer.onTouchEvent(ev))
			return true;

		// The detector is built lazily, on the first touch the indexer does not take, and it only
		// reacts to flings; every such touch still falls through to ListView.
		if (gestureDetector == null) {
			gestureDetector = new GestureDetector(getContext(),
					new GestureDetector.SimpleOnGestureListener() {
						@Override
						public boolean onFling(MotionEvent e1, MotionEvent e2,
								float velocityX, float velocityY) {
							// If fling happens, index bar shows
							if (indexer != null)
								indexer.show();

							return super.onFling(e1, e2, velocityX, velocityY);
						}

					});
		}

		gestureDetector.onTouchEvent(ev);
		return super.onTouchEvent(ev);
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		super.setAdapter(adapter);
		// This only reaches an indexer that already exists, so fast scroll must be enabled before
		// setAdapter for the scroller to receive the adapter.
		if (indexer != null)
			indexer.setAdapter(adapter);
	}

	@Override
	public void setFastScrollEnabled(boolean enabled) {
		this.fastScrollEnabled = enabled;

		if (this.fastScrollEnabled) {
			// A missing scroller is created and shown straight away. Disabling drops it, so the
			// bar is neither drawn nor touched until fast scroll is enabled again.
			if (indexer == null) {
				indexer = new IndexScroller(getContext(), this);
				indexer.show();
			}
		} else
			indexer = null;
	}
}
