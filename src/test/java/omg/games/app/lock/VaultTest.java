/*
 * Tests how photos and videos are hidden and brought back. The pickers move the chosen files into
 * the app's hidden folders, delete their media rows and record each original path in an index. The
 * viewer and gallery fragments then share, delete, play or restore those files. The Media provider
 * is registered under the media authority, so MediaStore queries go to two in-memory SQLite tables
 * that the tests fill and read back directly. setUp makes AsyncTask work run inline and empties
 * the hidden folders. The helpers create files, add rows, open drawer sections, register video
 * metadata and check that a recycled grid cell keeps its thumbnail.
 */
package omg.games.app.lock;

import static android.media.MediaMetadataRetriever.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.shadows.ShadowLooper.idleMainLooper;

import android.app.Activity;
import android.app.Fragment;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.os.StrictMode;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Adapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;

import com.google.common.util.concurrent.MoreExecutors;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;

import omg.games.app.lock.UI.*;
import omg.games.app.lock.Utils.*;

@RunWith(RobolectricTestRunner.class)
public class VaultTest {

    /** The MediaStore provider: an in-memory table per media type, "images" and "video". */
    public static class Media extends ContentProvider {
        /**
         * Created in onCreate and closed in tearDown; the tests also read and write it directly.
         */
        SQLiteDatabase db;

        String table(Uri uri) {
            return uri.getPathSegments().get(1);
        }

        @Override
        public boolean onCreate() {
            // A null path gives a database in memory, so each test starts with empty tables.
            db = SQLiteDatabase.create(null);
            // The columns have no declared type, so SQLite stores the values in whatever form they
            // arrive.
            db.execSQL("CREATE TABLE images (_data, date_modified, datetaken)");
            db.execSQL("CREATE TABLE video (_data, date_modified, datetaken)");
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] columns, String where, String[] args, String order) {
            // The query passes straight through to the table, with no grouping.
            return db.query(table(uri), columns, where, args, null, null, order);
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            // It returns the URI it was given rather than one for the new row.
            db.insert(table(uri), null, values);
            return uri;
        }

        @Override
        public int delete(Uri uri, String where, String[] args) {
            return db.delete(table(uri), where, args);
        }

        @Override
        public int update(Uri uri, ContentValues values, String where, String[] args) {
            // update changes nothing and reports zero rows.
            return 0;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }
    }

    Media media;
    File root;

    @After
    public void tearDown() {
        // Runs after each test and closes the database that the provider opened in setUp.
        media.db.close();
    }

    @Before
    public void setUp() {
        // AsyncTask background work runs on the calling thread, so idling the main looper then
        // delivers its results.
        ShadowPausedAsyncTask.overrideExecutor(MoreExecutors.directExecutor());
        // Registering under the media authority routes the app's MediaStore queries and deletes to
        // this provider.
        media = Robolectric.setupContentProvider(Media.class, "media");
        root = Environment.getExternalStorageDirectory();
        // The hidden folders are fixed at class load, so they outlive one test's storage root.
        for (String dir : new String[]{SelectPhotosGallery.hiddenFolderPath, SelectVideosGallery.appVideosDir}) {
            // listFiles returns null when the folder does not exist, and the loop condition stops
            // at once in that case.
            File[] files = new File(dir).listFiles();
            for (int i = 0; files != null && i < files.length; i++)
                files[i].delete();
            new File(dir).delete();
        }
    }

    /**
     * Creates the parent folders and an empty file, and returns its path; an existing file is left
     * unchanged.
     */
    String file(String path) throws Exception {
        File f = new File(path);
        f.getParentFile().mkdirs();
        f.createNewFile();
        return f.getPath();
    }

    /** The table's paths joined by spaces, null when it is empty. */
    String rows(String table) {
        // stringForQuery reads the first column of the single result row.
        return DatabaseUtils.stringForQuery(media.db, "SELECT group_concat(_data, ' ') FROM " + table, null);
    }

    /**
     * The pickers list the newest date_modified first: in hidesSelectedPhotos the row with 2 comes
     * before the row with 1.
     */
    void addRow(String table, String path, int modified) {
        media.db.execSQL("INSERT INTO " + table + " (_data, date_modified) VALUES (?, ?)", new Object[]{path, modified});
    }

    /** MainActivity with the drawer row clicked; returns the section's fragment. */
    Fragment openSection(int row) {
        // The same steps as MainActivityTest.choose, kept local so the chosen fragment can be
        // returned.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ((ListView) main.findViewById(R.id.list_slidermenu)).performItemClick(null, row, row);
        idleMainLooper();
        return main.getFragmentManager().findFragmentById(R.id.frame_container);
    }

    /**
     * Clicks the section's add button, checks which activity it started and returns that intent,
     * so the picker can be built with it.
     */
    Intent clickAdd(Fragment section, int button, Class<?> expected) {
        section.getView().findViewById(button).performClick();
        Intent intent = shadowOf(section.getActivity()).getNextStartedActivity();
        assertEquals(expected.getName(), intent.getComponent().getClassName());
        return intent;
    }

    /** Two clips with a frame each, smaller than a micro thumbnail, so the frame is taken whole. */
    ArrayList<String> clips() {
        ArrayList<String> paths = new ArrayList<String>();
        for (String name : new String[]{"a", "b"}) {
            String path = root + "/Clips/" + name + ".mp4";
            // Width and height of 8 and a duration of 0 are registered for each path, and the
            // frame at time 0 is an 8 by 8 bitmap.
            for (int key : new int[]{METADATA_KEY_VIDEO_WIDTH, METADATA_KEY_VIDEO_HEIGHT, METADATA_KEY_DURATION})
                ShadowMediaMetadataRetriever.addMetadata(path, key, key == METADATA_KEY_DURATION ? "0" : "8");
            ShadowMediaMetadataRetriever.addFrame(path, 0, Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888));
            paths.add(path);
        }
        return paths;
    }

    static Bitmap thumbnail(View cell) {
        // The thumbnail is read back as the bitmap of the cell's drawable.
        return ((BitmapDrawable) ((ImageView) cell.findViewById(R.id.thumbnailImageView)).getDrawable()).getBitmap();
    }

    /** Clip a's cell is bound to clip b before a's thumbnail lands: it keeps b's. */
    void assertRecycledCellKeepsItsThumbnail(Adapter clips, GridView grid) {
        // b is bound first, and its thumbnail loads once the looper is idled.
        View b = clips.getView(1, null, grid);
        // cell is bound to clip a, and a's thumbnail load is queued.
        View cell = clips.getView(0, null, grid);
        // The same cell is then rebound to b before a's load has landed.
        clips.getView(1, cell, grid);
        idleMainLooper();
        // assertSame compares bitmap identity, so a late result for a drawn over the cell would
        // fail this.
        assertSame(thumbnail(b), thumbnail(cell));
    }

    @Test
    public void hidesSelectedPhotos() throws Exception {
        // Row 1 is the photos section, and its add button opens the photo picker.
        Intent intent = clickAdd(openSection(1), R.id.addImageButton, SelectPhotosGallery.class);
        // Two files share the name new.jpg in different folders, so hiding them collides in the
        // hidden folder.
        String old = file(root + "/Camera/new.jpg"), recent = file(root + "/DCIM/new.jpg");
        addRow("images", old, 1);
        addRow("images", recent, 2);

        // Nothing selected: a toast; a plain stop finishes with RESULT_OK.
        ActivityController<?> empty = Robolectric.buildActivity(SelectPhotosGallery.class, intent).setup();
        // Lock is pressed with nothing selected.
        shadowOf(empty.get()).clickMenuItem(R.id.lock);
        assertEquals("Select at least one photo", ShadowToast.getTextOfLatestToast());
        empty.pause().stop();
        assertEquals(Activity.RESULT_OK, shadowOf(empty.get()).getResultCode());

        ActivityController<?> picker = Robolectric.buildActivity(SelectPhotosGallery.class, intent).setup();
        GridView grid = picker.get().findViewById(R.id.gridview);
        assertEquals(recent, grid.getItemAtPosition(0));
        // Clicks toggle the selection: row 0 on, then row 1 on and off before the final click
        // below selects it again.
        grid.getChildAt(0).performClick();
        grid.getChildAt(1).performClick();
        grid.getChildAt(1).performClick();
        // Selected again: its twin of the same name is hidden first and is not overwritten.
        grid.getChildAt(1).performClick();
        // The flag is cleared, so the later check proves that this hiding set it.
        ImageGalleryFragment.reloadPending = false;
        shadowOf(picker.get()).clickMenuItem(R.id.lock);
        idleMainLooper();
        assertTrue(new File(SelectPhotosGallery.hiddenFolderPath + "new.jpg").exists());
        // Only the newer file was moved: the older one keeps its media row and stays where it was.
        assertEquals(old, rows("images"));
        // The index maps new.jpg back to the newer file's original path.
        assertEquals(recent, new HiddenPhotoIndex(picker.get()).getOriginalPath("new.jpg"));
        assertTrue(ImageGalleryFragment.reloadPending);
        assertTrue(picker.get().isFinishing());
        // Hiding is a deliberate exit: no RESULT_OK.
        picker.pause().stop();
        assertEquals(Activity.RESULT_CANCELED, shadowOf(picker.get()).getResultCode());
    }

    @Test
    public void viewerUnhidesAndDeletes() throws Exception {
        String dir = SelectPhotosGallery.hiddenFolderPath;
        // Three hidden files, but only a.jpg has an index record; the viewer opens on position 1,
        // which is b.
        ArrayList<String> paths = new ArrayList<String>(Arrays.asList(file(dir + "a.jpg"), file(dir + "b.jpg"), file(dir + "c.jpg")));
        HiddenPhotoIndex index = new HiddenPhotoIndex(RuntimeEnvironment.getApplication());
        index.addEntry("a.jpg", root + "/Pics/a.jpg");
        Intent intent = new Intent().putExtra("MediaObjects", paths).putExtra("Position", 1);
        FullScreenImage viewer = Robolectric.buildActivity(FullScreenImage.class, intent).setup().get();
        ViewPager pager = viewer.findViewById(R.id.pager);

        // Share leaves the process as on a device, under the app's StrictMode defaults: no FileUriExposedException.
        page(pager).findViewById(R.id.lyshare).performClick();
        Intent share = shadowOf(viewer).getNextStartedActivity();
        // These are the VM defaults that the app's own settings imply, and the two calls below do
        // what leaving the process does.
        StrictMode.initVmDefaults(viewer.getApplicationInfo());
        try {
            share.migrateExtraStreamToClipData(viewer);
            share.prepareToLeaveProcess(viewer);
        } finally {
            // The policy is reset in finally, so a throw cannot leave a strict policy in place for
            // later tests.
            StrictMode.setVmPolicy(StrictMode.VmPolicy.LAX);
        }

        // b has no record: to the storage root; then c is current.
        page(pager).findViewById(R.id.lyunlock).performClick();
        assertTrue(new File(root, "b.jpg").exists());
        // Deleting c removes it from the hidden folder, leaving a as the only page.
        page(pager).findViewById(R.id.lydelete).performClick();
        assertFalse(new File(dir + "c.jpg").exists());
        page(pager).findViewById(R.id.lyunlock).performClick();
        // a goes back to the path recorded for it, and its index entry is removed.
        assertTrue(new File(root + "/Pics/a.jpg").exists());
        assertNull(index.getOriginalPath("a.jpg"));
        // Each restored file gets a media row again, in the order it was restored.
        assertEquals(root + "/b.jpg " + root + "/Pics/a.jpg", rows("images"));
        // With no pages left, the viewer closes.
        assertTrue(viewer.isFinishing());
    }

    /** The current item's page: pages lie one pager width apart. */
    View page(ViewPager pager) {
        // Idling lets the pager lay out its pages after a change; item 2 in a pager 100 wide is
        // the child whose left edge is at 200.
        idleMainLooper();
        for (int i = 0; i < pager.getChildCount(); i++)
            if (pager.getChildAt(i).getLeft() == pager.getCurrentItem() * pager.getWidth())
                return pager.getChildAt(i);
        return null;
    }

    @Test
    public void galleryOpensViewerAndUnhidesSelection() throws Exception {
        // Two hidden photos exist before the section opens, so the grid shows them at once.
        file(SelectPhotosGallery.hiddenFolderPath + "p.jpg");
        file(SelectPhotosGallery.hiddenFolderPath + "q.jpg");
        ImageGalleryFragment gallery = (ImageGalleryFragment) openSection(1);
        GridView grid = gallery.getView().findViewById(R.id.gridview);
        grid.getChildAt(1).performClick();
        Intent viewer = shadowOf(gallery.getActivity()).getNextStartedActivity();
        assertEquals(FullScreenImage.class.getName(), viewer.getComponent().getClassName());
        // A plain click opens the viewer at the clicked position.
        assertEquals(1, viewer.getIntExtra("Position", -1));

        String picked = (String) grid.getItemAtPosition(0);
        // A long click enters selection mode.
        grid.getChildAt(0).performLongClick();
        assertTrue(gallery.selectionMode);
        // Back clears selection mode.
        gallery.getActivity().onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertFalse(gallery.selectionMode);
        // A long click on row 0 and a click on row 1 select both photos.
        grid.getChildAt(0).performLongClick();
        grid.getChildAt(1).performClick();
        // A file of the other's name at the storage root is not overwritten: that one stays hidden.
        file(root + "/" + new File((String) grid.getItemAtPosition(1)).getName());
        gallery.getView().findViewById(R.id.addImageButton).performClick();
        idleMainLooper();
        assertTrue(new File(root, new File(picked).getName()).exists());
        // Only the photo that was moved out leaves the grid, and one cell remains.
        assertEquals(1, grid.getCount());
    }

    @Test
    public void hidesSelectedVideos() throws Exception {
        // Row 2 is the video section, and its add button opens the video picker.
        Intent intent = clickAdd(openSection(2), R.id.addImageButton1, SelectVideosGallery.class);
        String clip = file(root + "/Movies/v.mp4"), twin = file(root + "/Camera/v.mp4");
        addRow("video", clip, 1);
        // The twin has the older date_modified, so it is listed second.
        addRow("video", twin, 0);
        SelectVideosGallery picker = Robolectric.buildActivity(SelectVideosGallery.class, intent).setup().get();
        GridView grid = picker.findViewById(R.id.gridview);
        grid.getChildAt(0).performClick();
        grid.getChildAt(1).performClick();
        // The flag is cleared, so the later check proves that this hiding set it.
        VideoGalleryFragment.reloadPending = false;
        shadowOf(picker).clickMenuItem(R.id.lock);
        idleMainLooper();
        assertTrue(new File(SelectVideosGallery.appVideosDir + "v.mp4").exists());
        // The twin of the same name is not moved over it.
        assertTrue(new File(twin).exists());
        // Only the moved clip's media row is deleted, and the twin keeps its row.
        assertEquals(twin, rows("video"));
        assertEquals(clip, new HiddenVideoIndex(picker).getOriginalPath("v.mp4"));
        assertTrue(VideoGalleryFragment.reloadPending);
        assertTrue(picker.isFinishing());
        // The picker's own adapter, built over the two clips with registered metadata, must keep a
        // rebound cell's thumbnail.
        assertRecycledCellKeepsItsThumbnail(picker.new VideoGridAdapter(picker, R.layout.gridview, clips()), grid);
    }

    @Test
    public void videoGalleryPlaysAndUnhides() throws Exception {
        // The original path in Movies does not exist yet; only the index entry records it.
        String hidden = file(SelectVideosGallery.appVideosDir + "m.mp4");
        String original = root + "/Movies/m.mp4";
        new HiddenVideoIndex(RuntimeEnvironment.getApplication()).addEntry("m.mp4", original);
        VideoGalleryFragment gallery = (VideoGalleryFragment) openSection(2);
        GridView grid = gallery.getView().findViewById(R.id.gridview1);
        // A plain click plays the hidden file through a VIEW intent with a file URI and a video
        // type.
        grid.getChildAt(0).performClick();
        Intent play = shadowOf(gallery.getActivity()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, play.getAction());
        assertEquals("video/*", play.getType());
        assertEquals("file://" + hidden, play.getDataString());

        // A long click selects the clip, and the add button then restores the selection.
        grid.getChildAt(0).performLongClick();
        gallery.getView().findViewById(R.id.addImageButton1).performClick();
        idleMainLooper();
        // The clip is back at its recorded path, and a media row is added for it.
        assertTrue(new File(original).exists());
        assertEquals(original, rows("video"));
        // The same recycled-cell check, run on the gallery fragment's adapter.
        assertRecycledCellKeepsItsThumbnail(gallery.new VideoAdapter(gallery.getActivity(), R.layout.gridview, clips()), grid);
    }
}
