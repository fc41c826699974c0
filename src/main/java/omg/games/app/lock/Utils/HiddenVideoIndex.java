package omg.games.app.lock.Utils;

import android.content.Context;

/**
 * The same index as HiddenPhotoIndex, kept in a database of its own for hidden videos.
 */
public class HiddenVideoIndex extends HiddenPhotoIndex {

	public HiddenVideoIndex(Context context) {
		super(context, "hidden_videos.db");
	}
}
