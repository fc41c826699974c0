package omg.games.app.lock.Utils;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.Handler;
import android.view.MotionEvent;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.SectionIndexer;

/**
 * Index bar along the right edge of an IndexableListView, listing the adapter's sections. It
 * hides itself after a short idle time; while shown, a touch on it moves the list to the section
 * under the finger.
 */
public class IndexScroller {

	private static final long HIDE_DELAY = 2000;

	private ListView listView;
	private SectionIndexer indexer;
	private float density;
	private RectF bar = new RectF();
	private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private boolean shown = false;
	private boolean dragging = false;
	private Handler handler = new Handler();
	private Runnable hide = new Runnable() {
		@Override
		public void run() {
			shown = false;
			listView.invalidate();
		}
	};

	public IndexScroller(Context context, ListView listView) {
		this.listView = listView;
		density = context.getResources().getDisplayMetrics().density;
		paint.setTextAlign(Paint.Align.CENTER);
		paint.setTextSize(12 * density);
		onSizeChanged(listView.getWidth(), listView.getHeight(), 0, 0);
	}

	/**
	 * The adapter's sections while the bar is shown and has any, else null. The list may have got
	 * its adapter before this scroller existed, so the list's own adapter is taken when none was
	 * given.
	 */
	private Object[] shownSections() {
		if (indexer == null && listView.getAdapter() instanceof SectionIndexer)
			indexer = (SectionIndexer) listView.getAdapter();
		if (!shown || indexer == null)
			return null;
		Object[] sections = indexer.getSections();
		return sections.length == 0 ? null : sections;
	}

	public void draw(Canvas canvas) {
		Object[] sections = shownSections();
		if (sections == null)
			return;
		paint.setColor(0x88000000);
		canvas.drawRoundRect(bar, 6 * density, 6 * density, paint);
		paint.setColor(Color.WHITE);
		float slot = bar.height() / sections.length;
		for (int i = 0; i < sections.length; i++)
			canvas.drawText(sections[i].toString(), bar.centerX(),
					bar.top + slot * i + (slot + paint.getTextSize()) / 2, paint);
	}

	public boolean contains(float x, float y) {
		return shownSections() != null && bar.contains(x, y);
	}

	public void onSizeChanged(int w, int h, int oldw, int oldh) {
		bar.set(w - 24 * density, 0, w, h);
	}

	/**
	 * Takes a touch that starts inside the bar, and the moves after it, and selects the section
	 * under the finger.
	 */
	public boolean onTouchEvent(MotionEvent ev) {
		int action = ev.getAction();
		if (action == MotionEvent.ACTION_DOWN)
			dragging = contains(ev.getX(), ev.getY());
		if (!dragging)
			return false;
		if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL)
			dragging = false;
		show();
		Object[] sections = shownSections();
		int section = (int) ((ev.getY() - bar.top) / bar.height() * sections.length);
		section = Math.max(0, Math.min(section, sections.length - 1));
		listView.setSelection(indexer.getPositionForSection(section));
		return true;
	}

	/**
	 * Shows the bar and hides it again after HIDE_DELAY without touches.
	 */
	public void show() {
		shown = true;
		listView.invalidate();
		handler.removeCallbacks(hide);
		handler.postDelayed(hide, HIDE_DELAY);
	}

	public void setAdapter(ListAdapter adapter) {
		indexer = adapter instanceof SectionIndexer ? (SectionIndexer) adapter : null;
	}
}
