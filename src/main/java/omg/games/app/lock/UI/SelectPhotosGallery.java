/*
 * Lists every MediaStore image in a grid, lets the user tick cells, and from the options menu
 * hides the ticked photos. onCreate fills photoPaths from the MediaStore and hands the same list
 * to PhotoGridAdapter, which keeps the ticks by position. The lock menu item collects the selected
 * paths and runs HidePhotosTask, which moves each file, drops its MediaStore row, records it in
 * HiddenPhotoIndex and then finishes the activity. The static leaving flag decides whether onStop
 * treats the stop as an unplanned exit.
 */
package omg.games.app.lock.UI;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import java.io.File;
import java.util.ArrayList;

import omg.games.app.lock.R;
import omg.games.app.lock.Utils.HiddenPhotoIndex;

/**
 * Grid of every image in the MediaStore. Selected ones are moved into hiddenFolderPath, their
 * MediaStore rows are removed and their original paths go into HiddenPhotoIndex.
 */
public class SelectPhotosGallery extends Activity {

    /**
     * Ends in a slash, so a file's base name is appended directly; two selected photos with the
     * same base name map to the same target file.
     */
    public static final String hiddenFolderPath = Environment.getExternalStorageDirectory() + "/.applocklite/.Photos/";

    /**
     * The same rule as SelectVideosGallery.leaving: onCreate resets it, each deliberate exit sets
     * it, and onStop finishes the activity with RESULT_OK while it is false.
     */
    public static boolean leaving = false;

    PhotoGridAdapter adapter;
    GridView gridView;
    /**
     * Filled once by loadPhotoList in onCreate, before the adapter is built on it; the adapter
     * reads this list for its items.
     */
    ArrayList<String> photoPaths = new ArrayList<String>();
    ImageLoader imageLoader;
    private DisplayImageOptions displayOptions;
    ProgressDialog progressDialog = null;

    /**
     * Selection is keyed by list position; a tap on a cell flips it.
     */
    public class PhotoGridAdapter extends ArrayAdapter<String> {
        /**
         * Unset positions read as false, so a fresh adapter starts with nothing selected.
         */
        SparseBooleanArray selection = new SparseBooleanArray();

        public PhotoGridAdapter(Context context, ArrayList<String> paths) {
            super(context, R.layout.gridview, paths);
        }

        /**
         * In list order, newest modified first; empty when nothing is selected.
         */
        public ArrayList<String> getSelectedPaths() {
            ArrayList<String> paths = new ArrayList<String>();
            for (int i = 0; i < getCount(); i++) {
                if (selection.get(i)) {
                    paths.add(getItem(i));
                }
            }
            return paths;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            SelectVideosGallery.ViewHolder holder;
            if (convertView == null) {
                convertView = LayoutInflater.from(getContext()).inflate(R.layout.gridview, null);
                holder = new SelectVideosGallery.ViewHolder();
                holder.thumbnail = (ImageView) convertView.findViewById(R.id.thumbnailImageView);
                holder.checkBox = (ImageButton) convertView.findViewById(R.id.rememberMeCheckBox);
                convertView.setTag(holder);
            } else {
                holder = (SelectVideosGallery.ViewHolder) convertView.getTag();
            }

            imageLoader.displayImage("file://" + getItem(position), holder.thumbnail, displayOptions);
            // A recycled view carries the previous cell's state, so it is set on every bind.
            showSelection(holder, selection.get(position));

            // A new listener is set on every bind, replacing the one from the view's previous
            // position, so a recycled cell flips its current position and not an old one.
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // For example, the first tap on position 3 reads the default false and stores
                    // true; a second tap stores false again.
                    boolean selected = !selection.get(position);
                    selection.put(position, selected);
                    // The tag is the holder stored on this view when it was inflated.
                    showSelection((SelectVideosGallery.ViewHolder) view.getTag(), selected);
                }
            });
            return convertView;
        }

        void showSelection(SelectVideosGallery.ViewHolder holder, boolean selected) {
            holder.checkBox.setVisibility(selected ? View.VISIBLE : View.GONE);
            // A colour of 0 is fully transparent, so an unselected thumbnail shows no visible
            // tint.
            holder.thumbnail.setColorFilter(selected ? getResources().getColor(R.color.transblack) : 0);
        }
    }

    /**
     * Lists the MediaStore images, newest modified first.
     */
    public void loadPhotoList() {
        // Only the DATA column is requested, so column 0 of each row is the file path.
        Cursor cursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.Images.Media.DATA}, null, null,
                MediaStore.Images.Media.DATE_MODIFIED + " DESC");
        // With a null cursor the list stays empty and the grid shows no cells.
        if (cursor != null) {
            while (cursor.moveToNext()) {
                photoPaths.add(cursor.getString(0));
            }
            cursor.close();
        }
    }

    public void hideSelectedPhotos() {
        ArrayList<String> selectedPhotos = adapter.getSelectedPaths();
        if (selectedPhotos.size() > 0) {
            // renameTo does not create parent folders, so the folder is made first.
            new File(hiddenFolderPath).mkdirs();
            // The move runs off the main thread; the task keeps its own copy of the selected list,
            // taken before it starts.
            new HidePhotosTask(selectedPhotos).execute();
        } else {
            Toast.makeText(this, "Select at least one photo", Toast.LENGTH_LONG).show();
        }
    }

    public class HidePhotosTask extends AsyncTask<Void, String, Void> {

        ArrayList<String> paths;

        public HidePhotosTask(ArrayList<String> paths) {
            this.paths = paths;
        }

        @Override
        protected void onPreExecute() {
            // Kept in a field so onProgressUpdate and onPostExecute can reach the same dialog.
            progressDialog = new ProgressDialog(SelectPhotosGallery.this);
            progressDialog.setMessage("Hiding photos... ");
            progressDialog.show();
        }

        @Override
        protected Void doInBackground(Void... voids) {
            int movedCount = 0;
            // One index is opened for the whole batch and closed after the loop.
            HiddenPhotoIndex index = new HiddenPhotoIndex(SelectPhotosGallery.this);
            for (String path : paths) {
                File from = new File(path);
                File to = new File(hiddenFolderPath + from.getName());
                // A file that cannot be moved, or whose name is already in the folder, stays where
                // it is, keeps its row and is not counted.
                if (!to.exists() && from.renameTo(to)) {
                    // The row is matched by the exact original path, so only the moved photo's
                    // entry goes.
                    getContentResolver().delete(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                            MediaStore.Images.Media.DATA + "=?", new String[]{path});
                    // Keyed by base name, which is also the file's name inside the hidden folder;
                    // the original path is what a later restore needs.
                    index.addEntry(from.getName(), path);
                    movedCount++;
                    // The count covers only moved files: with three selected where the first
                    // fails, the second move publishes "1/3".
                    publishProgress(movedCount + "/" + paths.size());
                }
            }
            index.close();
            return null;
        }

        @Override
        protected void onProgressUpdate(String... values) {
            progressDialog.setMessage(values[0] + "  Hiding photos... ");
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            // The activity may have been finished meanwhile, and the dialog with it.
            try {
                progressDialog.dismiss();
            } catch (Exception e) {
            }
            // leaving is set before finish so that onStop does not also set RESULT_OK.
            ImageGalleryFragment.reloadPending = true;
            leaving = true;
            finish();
            Toast.makeText(SelectPhotosGallery.this, "Photos hidden done", Toast.LENGTH_LONG).show();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.choose_mediaitem);
        getActionBar().setDisplayHomeAsUpEnabled(true);
        getActionBar().setTitle("Select Photos");
        // leaving is static and so outlives each instance; it is cleared here so a value left by
        // an earlier screen does not suppress onStop.
        leaving = false;

        imageLoader = ImageLoader.getInstance();
        imageLoader.init(ImageLoaderConfiguration.createDefault(this));
        // The same placeholder serves while loading and on failure; RGB_565 stores two bytes per
        // pixel instead of four, at the cost of alpha.
        displayOptions = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.mipmap.loadingphoto)
                .showImageOnFail(R.mipmap.loadingphoto)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .build();

        gridView = (GridView) findViewById(R.id.gridview);
        // Runs the MediaStore query on the main thread, before the adapter exists.
        loadPhotoList();
        adapter = new PhotoGridAdapter(this, photoPaths);
        gridView.setAdapter(adapter);
    }

    @Override
    public void onBackPressed() {
        leaving = true;
        super.onBackPressed();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Home, or another app coming to the front, reaches here with leaving false; finishing
        // with RESULT_OK means the screen is not left open in the background.
        if (!leaving) {
            setResult(RESULT_OK);
            finish();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_main, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Up and the lock item are handled here; any other item falls through to the default
        // handling.
        switch (item.getItemId()) {
            case android.R.id.home:
                leaving = true;
                finish();
                return true;
            case R.id.lock:
                hideSelectedPhotos();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
