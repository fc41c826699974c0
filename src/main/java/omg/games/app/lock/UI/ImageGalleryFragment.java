/*
 * Shows the files in the hidden photo folder as a selectable grid and moves chosen ones back out.
 * setupViews finds the views and starts LoadImagesTask, which lists the folder into mediaPaths off
 * the main thread; its onPostExecute then builds a MediaAdapter over that same list. A long press
 * enters selection mode and turns the add button into an unlock button. Pressing that button
 * starts UnhideImagesTask, which moves the files, registers them with the media store and rebuilds
 * the grid through setupViews. The selectionMode flag, addButton and progressDialog are shared
 * between the fragment, the adapter's click handlers and the tasks.
 */
package omg.games.app.lock.UI;

import android.app.Fragment;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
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

public class ImageGalleryFragment extends Fragment {

    ImageButton addButton;
    GridView gridView;
    ImageLoader imageLoader;
    MediaAdapter adapter;
    View rootView;
    private DisplayImageOptions displayOptions;
    ArrayList<String> mediaPaths;
    /**
     * True while taps toggle selection instead of opening an image. A long press sets it. The add
     * button, exitSelectionMode or deselecting the last item clear it.
     */
    public boolean selectionMode = false;
    /**
     * Static so another screen can ask for a rebuild; it is acted on and cleared in onStart(), and reset
     * whenever the view is built here.
     */
    public static boolean reloadPending=false;
    /**
     * Created in the unhide task's onPreExecute and dismissed in its onPostExecute; kept as a
     * field so both callbacks and the progress updates reach the same dialog.
     */
    ProgressDialog progressDialog = null;

    /**
     * Does nothing until LoadImagesTask has finished and set adapter. With no item selected it
     * only shows a toast; otherwise the selected paths are collected into a new list and handed to
     * a background task.
     */
    public void unhideSelected(){
        if(adapter != null) {
            ArrayList<String> selectedFiles = adapter.getSelectedItems();
            if(selectedFiles.size()>0) {
                UnhideImagesTask unhidePhotosTask = new UnhideImagesTask(selectedFiles);
                unhidePhotosTask.execute();
            }else{
                Toast.makeText(getActivity(), "Select at least one photo",Toast.LENGTH_LONG).show();
            }
        }
    }

    /**
     * Uses addButton and adapter directly, so it needs the view built and the load task finished;
     * clearing the selection also rebinds the visible cells.
     */
    public void exitSelectionMode(){
        selectionMode = false;
        addButton.setImageResource(R.drawable.ic_add_white);
        adapter.clearSelection();
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.lockedmedia, container, false);

        // The image loader is a process-wide singleton that every thumbnail in the grid goes
        // through.
        imageLoader = ImageLoader.getInstance();
        imageLoader.init(ImageLoaderConfiguration.createDefault(getActivity()));

        // Thumbnails decode as RGB_565, two bytes per pixel instead of four, and are cached in
        // memory and on disk; the placeholder shows both while loading and when decoding fails.
        displayOptions = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.mipmap.loadingphoto)
                .showImageOnFail(R.mipmap.loadingphoto)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .build();
        // Building the view already loads the folder below, so any pending rebuild request is
        // dropped.
        reloadPending = false;
        setupViews();
        return rootView;
    }

    /**
     * Rebuilds the grid from scratch: mediaPaths is replaced by a new empty list before the load
     * task fills it, so a reload never adds to old paths. It runs on view creation, from onStart
     * when a rebuild is pending, and after unhiding.
     */
    public void setupViews(){

       addButton = (ImageButton) rootView.findViewById(R.id.addImageButton);
        gridView = (GridView) rootView.findViewById(R.id.gridview);

        mediaPaths = new ArrayList<String>();
        LoadImagesTask loadImagesTask = new LoadImagesTask();
        loadImagesTask.execute();

        addButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // In selection mode the button acts as unlock. The selection is not cleared here
                // because unhideSelected still has to read it.
                if(selectionMode){
                    selectionMode = false;
                    addButton.setImageResource(R.drawable.ic_add_white);
                    unhideSelected();
                }else {
                    // Otherwise it opens the photo picker; startActivityForResult is called on the
                    // activity, so the result with request code 1 goes to the activity rather than
                    // this fragment.
                    MainActivity.adShown=true;
                    Intent intent = new Intent(getActivity(), SelectPhotosGallery.class);
                    getActivity().startActivityForResult(intent, 1);
                }
            }
        });
    }

    /**
     * Creates dest and any missing parents when it is absent or is not a folder. mkdirs fails when
     * a plain file already has that name, and the outcome is only printed, so callers see the
     * failure only when the following move fails.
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

    @Override
    public void onStart() {
        super.onStart();
        // Another screen may set reloadPending while this fragment is stopped; the flag is cleared
        // only after the rebuild has started.
        if(reloadPending) {
            setupViews();
            reloadPending=false;
        }
    }

    /**
     * Lists the hidden folder off the main thread and appends each entry's path in listFiles
     * order, unsorted and unfiltered. An absent or unreadable folder makes listFiles return null,
     * which leaves the grid empty.
     */
    public class LoadImagesTask extends AsyncTask<Void, Void, Void> {

        @Override
        protected Void doInBackground(Void... params) {
            File hiddenFolder = new File(SelectPhotosGallery.hiddenFolderPath);
            File[] files = hiddenFolder.listFiles();
            if(files !=null) {
                for (int j = 0; j < files.length; j++) {
                    File file = files[j];
                    mediaPaths.add(file.getPath());
                }
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            // Runs on the main thread once the list is complete. adapter stays null until this
            // first load ends, and the adapter keeps the mediaPaths list itself rather than a
            // copy.
            adapter = new MediaAdapter(getActivity(), R.layout.gridview, mediaPaths);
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
    static class ImageViewHolder {
        ImageView thumbnail;
        ImageButton checkBox;
    }

    public class MediaAdapter extends ArrayAdapter<String> {

        LayoutInflater inflater;
        ArrayList<String> items = new ArrayList<String>();
        /**
         * Maps grid position to selected state; positions never set read as false. Keys are
         * positions, not paths, so they only hold for the current list.
         */
        SparseBooleanArray selected;

        Context context;

        public MediaAdapter(Context context, int textViewResourceId, ArrayList<String> objects) {
            super(context, textViewResourceId, objects);
            this.context = context;
            inflater = LayoutInflater.from(context);
            selected = new SparseBooleanArray();
            items = objects;
        }

        /**
         * Returns paths in grid order; for example, with positions 0 and 2 selected in [a, b, c]
         * it returns [a, c].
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
         * Deselected positions stay in the map as false and are skipped, so only true entries
         * count.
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
         * Invalidating makes every visible cell rebind, which removes its tint and checkbox.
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
            ImageViewHolder viewHolder = null;

            // A new cell is inflated only when no recycled one is offered.
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.gridview, null);
                viewHolder = new ImageViewHolder();
                viewHolder.thumbnail = (ImageView) convertView
                        .findViewById(R.id.thumbnailImageView);
                viewHolder.checkBox = (ImageButton) convertView.findViewById(R.id.rememberMeCheckBox);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ImageViewHolder) convertView.getTag();
            }

            String file = items.get(position);

            try {
                imageLoader.displayImage("file://"+file,
                        viewHolder.thumbnail, displayOptions);
            }catch(Exception e){e.printStackTrace();}

            // Tint and checkbox are set on every bind because a recycled cell may still show the
            // previous item's state.
            if (selected.get(position)) {
                viewHolder.checkBox.setVisibility(View.VISIBLE);
                viewHolder.thumbnail.setColorFilter(getResources().getColor(R.color.transblack));
            } else {
                viewHolder.checkBox.setVisibility(View.GONE);
                viewHolder.thumbnail.setColorFilter(0);
            }

            // Listeners are replaced on every bind so the captured position matches the item now
            // shown in this cell.
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(selectionMode) {

                        // The tapped cell is updated in place instead of rebinding the whole grid,
                        // and then the stored state is flipped.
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
                        // Outside selection mode a tap opens the full-screen viewer with the whole
                        // path list and this index; request code 1 returns to the activity.
                        MainActivity.adShown = true;
                        Intent intent = new Intent(context, FullScreenImage.class);
                        intent.putExtra("MediaObjects", items);
                        intent.putExtra("Position", position);
                        getActivity().startActivityForResult(intent, 1);
                    }
                }

            });

            convertView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    selectionMode = true;
                    addButton.setImageResource(R.drawable.ic_unlock);
                    // Selection mode is set first so this click selects the item rather than
                    // opening it. Returning true consumes the long press, so the release does not
                    // click the item again.
                    v.performClick();
                    return true;
                }
            });

            return convertView;
        }
    }



    /**
     * Runs in order onPreExecute, doInBackground, onPostExecute: the dialog is shown first, then
     * the files are moved, then the grid is rebuilt.
     */
    public class UnhideImagesTask extends AsyncTask<Void, String, Void> {

        ArrayList<String> items = new ArrayList<String>();
        public UnhideImagesTask(ArrayList<String> items) {
            this.items = items;
        }

        // Moves each file back to its recorded original folder, or to the external storage root
        @Override
        protected Void doInBackground(Void... params) {

            // current counts successful moves only. For example, with five files and the first
            // failing, the dialog reads 1/5 after the second file moves.
            int current=0;
            int total =items.size();
            HiddenPhotoIndex index = new HiddenPhotoIndex(getActivity());
            for(int i=0;i<items.size();i++) {
                File oldFile = new File(items.get(i));
                String newFilePath = index.getOriginalPath(oldFile.getName());
                String destDir ;
                // With a recorded path, the file goes to that path's parent folder but keeps its
                // current hidden name. An empty or absent entry falls back to the external storage
                // root.
                if(!TextUtils.isEmpty(newFilePath)) {
                    File newFile = new File(newFilePath);
                    destDir= newFile.getParent();
                }else{
                    destDir = Environment.getExternalStorageDirectory().getPath();
                }
                createDirectory(destDir);
                File newLocation = new File(destDir +"/"+oldFile.getName());
                // A file is not moved onto an existing one, and renameTo returns false across file
                // systems. Such files stay hidden, keep their index entry and are not counted.
                boolean success = !newLocation.exists() && oldFile.renameTo(newLocation);
                if(success){
                    // The moved file is inserted into the media store so other galleries list it
                    // again; DATE_TAKEN is the file's modified time in milliseconds.
                    ContentValues values = new ContentValues();
                    values.put(MediaStore.Images.Media.DATA, newLocation.getPath());
                    values.put(MediaStore.Images.Media.DATE_TAKEN, newLocation.lastModified());
                    getActivity().getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
                    getActivity().getContentResolver().notifyChange(Uri.parse("file://" + newLocation.getPath()), null);
                    current++;
                    publishProgress(current+"/"+total);
                    // The index entry, keyed by file name, is removed only after a successful
                    // move.
                    index.remove(oldFile.getName());
                }
            }
            // Closed once after the loop, since every file in the loop shares the one index.
            index.close();
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);

            // The dialog may be missing if creating it failed, so any error while dismissing it is
            // ignored.
            try {
                if (progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
            } catch (Exception e) {
            }

            // Reloading the folder drops moved files from the grid and replaces the adapter, which
            // also discards the old selection.
            ImageGalleryFragment.this.setupViews();
            Toast.makeText(getActivity(),"Photos unhidden done",Toast.LENGTH_LONG).show();
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            try {
                progressDialog = new ProgressDialog(getActivity());
                progressDialog.setMessage("Unhiding photos... ");
                progressDialog.show();
            } catch (Exception e) {
            }
        }

        @Override
        protected void onProgressUpdate(String... values) {
            super.onProgressUpdate(values);
            // values[0] is the current/total text published by doInBackground.
            progressDialog.setMessage(values[0] +" Unhiding photos... ");

        }
    }

}
