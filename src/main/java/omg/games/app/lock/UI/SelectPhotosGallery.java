package omg.games.app.lock.UI;

import android.os.Environment;

// SKELETON: to be written.
public class SelectPhotosGallery extends android.support.v7.a.b {

    public static final String hiddenFolderPath = Environment.getExternalStorageDirectory() + "/.applocklite/.Photos/";
}
