package omg.games.app.lock.Utils;

import android.content.Context;
import android.graphics.Matrix;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

/**
 * ImageView that fits its image and zooms it with a two-finger pinch, from 1x up to MAX_ZOOM.
 */
public class TouchImageView extends ImageView {

	static final float MAX_ZOOM = 4f;

	Matrix matrix = new Matrix();
	float zoom = 1f;
	ScaleGestureDetector scaleDetector;

	public TouchImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {

			@Override
			public boolean onScaleBegin(ScaleGestureDetector detector) {
				// The pager must not take the pinch for a swipe.
				getParent().requestDisallowInterceptTouchEvent(true);
				return true;
			}

			@Override
			public boolean onScale(ScaleGestureDetector detector) {
				float newZoom = Math.max(1f, Math.min(MAX_ZOOM, zoom * detector.getScaleFactor()));
				if (newZoom == 1f) {
					// Back at 1x the image is fitted again, wherever the pinches left it.
					zoom = 1f;
					setScaleType(ScaleType.FIT_CENTER);
					return true;
				}
				// Zooming in from 1x starts from the fitted image's matrix.
				if (zoom == 1f) {
					matrix.set(getImageMatrix());
					setScaleType(ScaleType.MATRIX);
				}
				matrix.postScale(newZoom / zoom, newZoom / zoom, detector.getFocusX(), detector.getFocusY());
				zoom = newZoom;
				setImageMatrix(matrix);
				return true;
			}
		});
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		scaleDetector.onTouchEvent(event);
		return true;
	}
}
