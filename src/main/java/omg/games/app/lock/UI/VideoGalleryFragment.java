/*
 * Shows the files in the hidden video folder as a selectable grid and moves chosen ones back out.
 * setupViews starts LoadVideosTask, which fills mediaPaths off the main thread before a
 * VideoAdapter is built over it. Each path gets one ThumbnailTask whose bitmap goes into
 * thumbnailCache, and each cell's ImageView is tagged with its path so a late result does not
 * paint a recycled cell. A long press enters selection mode, after which the add button starts
 * UnhideVideosTask, which moves the files back, registers them with the media store and rebuilds
 * the grid. selectionMode, addButton and thumbnailCache are shared between the fragment, the
 * adapter and the tasks.
 */
package omg.games.app.lock.UI;

import android.app.Fragment;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.Toast;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Map;
import java.util.WeakHashMap;

import omg.games.app.lock.R;
import omg.games.app.lock.Utils.HiddenVideoIndex;

public class VideoGalleryFragment extends Fragment {

    ImageButton addButton;
    GridView gridView;
    VideoAdapter adapter;
    View rootView;
    ArrayList<String> mediaPaths;
    /**
     * Static so another screen can ask for a rebuild; onStart acts on it and clears it, and
     * building the view resets it.
     */
    public static boolean reloadPending=false;
    /**
     * True while taps toggle selection instead of playing a video; set by a long press and cleared
     * by the add button, exitSelectionMode or deselecting the last item.
     */
    public boolean selectionMode = false;
    /**
     * Created in the unhide task's onPreExecute and dismissed in its onPostExecute; kept as a
     * field so progress updates reach the same dialog.
     */
    ProgressDialog progressDialog = null;
    /**
     * Path to thumbnail. A key that is present with a null value means a thumbnail was requested
     * but is not ready, so later binds start no second task. Weak keys may be dropped by the
     * collector, which leads to a new request. Synchronized, since thumbnail tasks write it from
     * their own threads.
     */
    Map<String,Bitmap> thumbnailCache =
            Collections.synchronizedMap(new WeakHashMap<String, Bitmap>());

    /**
     * Does nothing until the load task has set adapter. With no item selected it only shows a
     * toast; otherwise the selected paths go to a background task.
     */
    public void unhideSelected(){
        if(adapter != null) {
            ArrayList<String> selectedFiles = adapter.getSelectedItems();
            if(selectedFiles.size()>0) {
                UnhideVideosTask unhideVideosTask = new UnhideVideosTask(selectedFiles);
                unhideVideosTask.execute();
            }else{
                Toast.makeText(getActivity(), "Select at least one photo",Toast.LENGTH_LONG).show();
            }
        }
    }

    /**
     * Uses addButton and adapter directly, so it needs the view built and the load task finished.
     */
    public void exitSelectionMode(){
        selectionMode = false;
        addButton.setImageResource(R.drawable.ic_add_white);
        adapter.clearSelection();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.lockedvideo, container, false);
        // Building the view already loads the folder, so any pending rebuild request is dropped.
        reloadPending=false;
        setupViews();
        return rootView;
    }

    /**
     * Replaces mediaPaths with a new empty list before the load task fills it, so a reload never
     * adds to old paths. thumbnailCache is kept, so thumbnails made earlier are reused after a
     * reload.
     */
    public void setupViews(){


        addButton = (ImageButton) rootView.findViewById(R.id.addImageButton1);
        gridView = (GridView) rootView.findViewById(R.id.gridview1);

        mediaPaths = new ArrayList<String>();
        LoadVideosTask loadVideosTask = new LoadVideosTask();
        loadVideosTask.execute();

        addButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // In selection mode the button acts as unlock; the selection is left for
                // unhideSelected to read.
                if(selectionMode){
                    selectionMode = false;
                    addButton.setImageResource(R.drawable.ic_add_white);
                    unhideSelected();
                }else {
                    // Otherwise it opens the video picker; the result with request code 2 goes to
                    // the activity, not this fragment.
                    MainActivity.adShown=true;
                    Intent intent = new Intent(getActivity(), SelectVideosGallery.class);
                    getActivity().startActivityForResult(intent, 2);
                }
            }
        });
    }

    /**
     * Builds an 80 by 80 center-cropped bitmap: the platform's micro thumbnail is made first, then
     * scaled and cropped, and the first bitmap is recycled. When no frame can be read both steps
     * give null, compress then throws, and the catch makes the method return null.
     */
    public Bitmap createThumbnail(String videoPath){
        Bitmap bitmap = null;
        try {
            bitmap = ThumbnailUtils.createVideoThumbnail(videoPath,
                    MediaStore.Images.Thumbnails.MICRO_KIND);
            bitmap = ThumbnailUtils.extractThumbnail(bitmap, 80, 80,
                    ThumbnailUtils.OPTIONS_RECYCLE_INPUT);
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            bitmap.compress(Bitmap.CompressFormat.JPEG, 20, bytes);
        }catch(Exception e){
            try {
                e.printStackTrace();
            }catch(Exception e1){e1.printStackTrace();}
        }
        return bitmap;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Another screen may set reloadPending while this fragment is stopped; it is cleared after
        // the rebuild starts.
        if(reloadPending) {
            setupViews();
            reloadPending=false;
        }
    }

    /**
     * Creates dest and missing parents when it is absent or not a folder; the outcome is only
     * printed, so callers see a failure only when the following move fails.
     */
    public void createDirectory(String dest) {
        File direct = new File(dest);
        if (!direct.exists() || !direct.isDirectory()) {
            try {
                boolean success = direct.mkdirs();
                if (success)
                    System.out.println("Directory created");
                else
                    System.out.println("Directory is not created");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Lists the hidden video folder off the main thread, appending paths in listFiles order
     * without sorting or filtering; a null listing leaves the grid empty.
     */
    public class LoadVideosTask extends AsyncTask<Void, Void, Void> {

        @Override
        protected Void doInBackground(Void... params) {
            File hiddenFolder = new File(SelectVideosGallery.appVideosDir);
            File[] files = hiddenFolder.listFiles();
            if(files !=null) {
                for (int j = 0; j < files.length; j++) {
                    File file = files[j];
                    mediaPaths.add(file.getPath());
                    Log.d("333",file.getPath());
                }
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            // adapter stays null until this first load ends; the adapter keeps the mediaPaths list
            // itself rather than a copy.
            adapter = new VideoAdapter(getActivity(), R.layout.gridview, mediaPaths);
            gridView.setAdapter(adapter);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }
    }

    /**
     * Caches a cell's two child views in its tag so recycled cells skip findViewById.
     */
    static class VideoViewHolder {
        ImageView thumbnail;
        ImageButton checkBox;
    }

    public class VideoAdapter extends ArrayAdapter<String> {

        LayoutInflater inflater;
        ArrayList<String> items = new ArrayList<String>();
        /**
         * Maps grid position to selected state; positions never set read as false, and keys only
         * hold for the current list.
         */
        SparseBooleanArray selected;

        Context context;

        public VideoAdapter(Context context, int textViewResourceId, ArrayList<String> objects) {
            super(context, textViewResourceId, objects);
            this.context = context;
            inflater = LayoutInflater.from(context);
            selected = new SparseBooleanArray();
            items = objects;
        }

        /**
         * Returns paths in grid order; for example, selected positions 1 and 2 in [a, b, c] give
         * [b, c].
         */
        public ArrayList<String> getSelectedItems() {
            ArrayList<String> selectedItems = new ArrayList<String>();
            for (int i = 0; i < items.size(); i++) {
                if (selected.get(i)) {
                    selectedItems.add(items.get(i));
                }
            }

            return selectedItems;
        }

        /**
         * Deselected positions stay in the map as false and are skipped.
         */
        public Integer getSelectedCount() {
            Integer count = 0;
            for (int i = 0; i < items.size(); i++) {
                if (selected.get(i)) {
                    count++;
                }
            }
            return count;
        }

        /**
         * Invalidating makes every visible cell rebind without its tint and checkbox.
         */
        public void clearSelection(){
            selected.clear();
            notifyDataSetInvalidated();
        }

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            VideoViewHolder viewHolder = null;

            if (convertView == null) {
                convertView = inflater.inflate(R.layout.gridview, null);
                viewHolder = new VideoViewHolder();
                viewHolder.thumbnail = (ImageView) convertView
                        .findViewById(R.id.thumbnailImageView);
                viewHolder.checkBox = (ImageButton) convertView.findViewById(R.id.rememberMeCheckBox);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (VideoViewHolder) convertView.getTag();
            }

            final String file = items.get(position);
            // A thumbnail task paints only a cell that still shows its path.
            viewHolder.thumbnail.setTag(file);

            try {
                // The key holds either a finished bitmap or the null marker. With the marker, null
                // is set, which clears any image left on a recycled cell, and the thumbnail
                // appears once the task paints this cell or a later bind finds the stored bitmap.
                if(thumbnailCache.containsKey(file)) {
                    viewHolder.thumbnail.setImageBitmap(thumbnailCache.get(file));
                } else {
                    // Marks the path as requested before the task starts, so fast scrolling
                    // starts one task per path and the marker cannot replace the result.
                    thumbnailCache.put(file, null);
                    ThumbnailTask thumbnailTask = new ThumbnailTask(viewHolder.thumbnail);
                    thumbnailTask.execute(file);
                }
            }catch(Exception e){e.printStackTrace();}

            // Tint and checkbox are set on every bind because a recycled cell may keep the
            // previous item's state.
            if (selected.get(position)) {
                viewHolder.checkBox.setVisibility(View.VISIBLE);
                viewHolder.thumbnail.setColorFilter(getResources().getColor(R.color.transblack));
            } else {
                viewHolder.checkBox.setVisibility(View.GONE);
                viewHolder.thumbnail.setColorFilter(0);
            }

            // Replaced on every bind so the captured position matches the item now in this cell.
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(selectionMode) {

                        boolean isSelected = selected.get(position);

                        ImageButton checkBox = ((ImageButton) v.findViewById(R.id.rememberMeCheckBox));
                        ImageView thumbnail = ((ImageView) v.findViewById(R.id.thumbnailImageView));

                        if (isSelected) {
                            checkBox.setVisibility(View.GONE);
                            thumbnail.setColorFilter(0);
                        }
                        if (!isSelected) {
                            checkBox.setVisibility(View.VISIBLE);
                            thumbnail.setColorFilter(getResources().getColor(R.color.transblack));
                        }
                        selected.put(position, !isSelected);

                        // Deselecting the last item leaves selection mode and restores the add
                        // icon.
                        if (getSelectedCount() == 0) {
                            selectionMode = false;
                            addButton.setImageResource(R.drawable.ic_add_white);
                        }
                    }else{
                        MainActivity.adShown=true;
                        Intent intent = new Intent(Intent.ACTION_VIEW,  Uri.parse(items.get(position)));
                        intent.setDataAndType(Uri.parse("file://"+items.get(position)), "video/*");
                        getActivity().startActivityForResult(intent, 7);
                    }
                }
            });

            convertView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    selectionMode = true;
                    addButton.setImageResource(R.drawable.ic_unlock);
                    // Selection mode is set first so this click selects the item. Returning true
                    // consumes the long press, so the release does not click the item again.
                    v.performClick();
                    return true;
                }
            });

            return convertView;
        }
    }

    /**
     * Runs in order onPreExecute, doInBackground, onPostExecute: the dialog is shown, the files
     * are moved, then the grid is rebuilt.
     */
    public class UnhideVideosTask extends AsyncTask<Void, String, Void> {

        ArrayList<String> items = new ArrayList<String>();
        public UnhideVideosTask(ArrayList<String> items) {
            this.items = items;
        }

        // Moves each file back to its recorded original folder, or to the external storage root
        @Override
        protected Void doInBackground(Void... params) {

            // current counts successful moves only; for example, three files with the second
            // failing end at 2/3.
            int current=0;
            int total =items.size();
            HiddenVideoIndex index = new HiddenVideoIndex(getActivity());
            for(int i=0;i<items.size();i++) {
                File oldFile = new File(items.get(i));
                String newFilePath = index.getOriginalPath(oldFile.getName());
                String destDir ;
                // A recorded path gives its parent folder while the file keeps its current hidden
                // name; an empty or absent entry falls back to the external storage root.
                if(!TextUtils.isEmpty(newFilePath)) {
                    File newFile = new File(newFilePath);
                    destDir= newFile.getParent();
                }else{
                    destDir = Environment.getExternalStorageDirectory().getPath();
                }
                createDirectory(destDir);
                File newLocation = new File(destDir +"/"+oldFile.getName());
                // A file is not moved onto an existing one. On failure the file stays hidden, keeps
                // its index entry and is not counted.
                boolean success = !newLocation.exists() && oldFile.renameTo(newLocation);
                if(success){
                    // Image column constants are inserted into the video table; for DATA and
                    // DATE_TAKEN they hold the same column names as the video ones. DATE_TAKEN is
                    // the modified time in milliseconds.
                    ContentValues values = new ContentValues();
                    values.put(MediaStore.Images.Media.DATA, newLocation.getPath());
                    values.put(MediaStore.Images.Media.DATE_TAKEN, newLocation.lastModified());
                    getActivity().getContentResolver().insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, values);
                    getActivity().getContentResolver().notifyChange(Uri.parse("file://" + newLocation.getPath()), null);
                    current++;
                    publishProgress(current+"/"+total);
                    // The index entry, keyed by file name, is removed only after a successful
                    // move.
                    index.remove(oldFile.getName());
                }
            }
            // Closed once after the loop, since every file shares the one index.
            index.close();
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);

            // The dialog may be missing if creating it failed, so errors while dismissing it are
            // ignored.
            try {
                if (progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
            } catch (Exception e) {
            }

            // Reloading drops moved files from the grid and replaces the adapter and its
            // selection; thumbnailCache keeps its entries.
            VideoGalleryFragment.this.setupViews();
            Toast.makeText(getActivity(),"Videos unhidden done",Toast.LENGTH_LONG).show();
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            try {
                progressDialog = new ProgressDialog(getActivity());
                progressDialog.setMessage("Unhiding videos... ");
                progressDialog.show();
            } catch (Exception e) {
            }
        }

        @Override
        protected void onProgressUpdate(String... values) {
            super.onProgressUpdate(values);
            // values[0] is the current/total text published by doInBackground.
            progressDialog.setMessage(values[0] +" Unhiding videos... ");

        }
    }

    /**
     * Makes one video thumbnail off the main thread for the cell it was created with.
     */
    private class ThumbnailTask extends AsyncTask<String,Void,Bitmap>{

        private ImageView imageView;
        String path;

        public ThumbnailTask(ImageView imageView) {
                this.imageView = imageView;
            }

            @Override
            protected Bitmap doInBackground(String... params) {
                // path is kept for onPostExecute. The result, null included, replaces the marker
                // put by getView, so while the key stays in the map a failed path is not tried
                // again.
                path = params[0];
                        Bitmap bitmap = createThumbnail(params[0]);
                        thumbnailCache.put(path,bitmap);
                        return bitmap;
            }

        // Once complete, see if imageView is still around and still shows this path, and set
        // bitmap.
        @Override
        protected void onPostExecute(Bitmap bitmap) {
            // A cancelled task paints nothing.
            if (isCancelled()) {
                bitmap = null;
            }

            // The tag check skips a cell recycled to another path while the task ran; that cell
            // gets this bitmap from the cache if it is later bound to this path again.
            if (imageView != null && path.equals(imageView.getTag())) {
                if (bitmap != null) {
                    imageView.setImageBitmap(bitmap);
                }
            }
        }
    }
}
