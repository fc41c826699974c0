/*
 * Lets the user pick videos from the device's media store in a grid, then moves the chosen ones
 * into a folder under external storage and removes them from the media store. onCreate loads the
 * paths newest first, wraps them in VideoGridAdapter and starts an interstitial ad. Grid cells get
 * thumbnails from ThumbnailTask through thumbnailCache and track picks by position. The lock menu
 * item runs hideSelectedVideos, which creates the target folder and starts HideVideosTask; that
 * task closes the screen when done. The static leaving flag decides whether onStop finishes the
 * activity.
 */
package omg.games.app.lock.UI;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;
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

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Map;
import java.util.WeakHashMap;

import omg.games.app.lock.R;
import omg.games.app.lock.Utils.HiddenVideoIndex;

public class SelectVideosGallery extends Activity {

    public static final String hiddenVideosDir = Environment.getExternalStorageDirectory()+ "/.PrivateData/.Videos/";
    /**
     * This is the folder that selected videos are moved into; it is resolved once, when the class
     * loads.
     */
    public static final String appVideosDir = Environment.getExternalStorageDirectory() + "/.applocklite/.Videos/";

    VideoGridAdapter adapter;
    GridView gridView;
    /**
     * Static, so it outlives one instance, and onCreate resets it. While it is false, onStop
     * finishes the screen with RESULT_OK. Every step that leaves on purpose (the ad, back, home,
     * the end of hiding) sets it true first.
     */
    public static boolean leaving=false;

    ArrayList<String> videoPaths = new ArrayList<String>();
    /**
     * Keys are the same String objects held in videoPaths, so the weak keys stay reachable as long
     * as that list holds them. A null value means a thumbnail task was started or produced
     * nothing. Synchronized, since thumbnail tasks write it from their own threads.
     */
    Map<String, Bitmap> thumbnailCache =
            Collections.synchronizedMap(new WeakHashMap<String, Bitmap>());

    ProgressDialog progressDialog = null;

    private InterstitialAd admobInterstitial;
    com.facebook.ads.InterstitialAd fbInterstitial;

    /**
     * The ad is shown as soon as it loads. leaving is set first so the stop caused by the ad
     * covering the screen does not finish the activity. Closing the ad clears the flag again.
     */
    private InterstitialAd createInterstitial() {
        InterstitialAd adInstance = new InterstitialAd(this);
        adInstance.setAdUnitId(getString(R.string.admob_interstitial));
        adInstance.setAdListener(new AdListener() {

            @Override
            public void onAdLoaded() {
                leaving = true;
                showInterstitial();
            }

            @Override
            public void onAdFailedToLoad(int errorCode) {
            }

            @Override
            public void onAdClosed() {
                leaving = false;
            }
        });
        return adInstance;
    }

    /**
     * show() is called only once the ad reports loaded; otherwise nothing happens.
     */
    private void showInterstitial() {
        if (admobInterstitial != null) {
            if (admobInterstitial.isLoaded())
                admobInterstitial.show();
        }
    }

    private void loadAdRequest() {
        AdRequest adRequest = new AdRequest.Builder().build();
        admobInterstitial.loadAd(adRequest);
    }


    /**
     * Selection is kept by list position in a SparseBooleanArray, where an absent key reads false.
     * It is not stored on the views, because cells are reused while scrolling.
     */
    public class VideoGridAdapter extends ArrayAdapter<String>{
        Context context;
        LayoutInflater inflater;
        ArrayList<String> paths = new ArrayList<String>();
        SparseBooleanArray selection;

        public VideoGridAdapter(Context context, int resource, ArrayList<String> paths) {
            super(context, resource, paths);
            this.context = context;
            this.inflater = LayoutInflater.from(this.context);
            this.paths = paths;
            selection=new SparseBooleanArray();
        }

        /**
         * Walks positions in order and keeps the marked ones. With three paths and positions 0 and
         * 2 marked, it returns the first and third paths in that order.
         */
        public ArrayList<String> getSelectedPaths(){
            ArrayList<String> paths=new ArrayList<String>();
            for (int i=0;i<this.paths.size();i++) {
                if (selection.get(i)) {
                    paths.add(this.paths.get(i));
                }
            }
            return paths;
        }

        @Override
        public int getCount() {
            return paths.size();
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {

            // A recycled cell already holds its view lookups in its tag, so only newly inflated
            // cells call findViewById.
            ViewHolder holder=null;
            if(convertView==null){
                convertView = inflater.inflate(R.layout.gridview, null);
                holder=new ViewHolder();
                holder.thumbnail= (ImageView) convertView.findViewById(R.id.thumbnailImageView);
                holder.checkBox=(ImageButton) convertView.findViewById(R.id.rememberMeCheckBox);
                convertView.setTag(holder);
            }else {
                holder= (ViewHolder) convertView.getTag();
            }

            String path = paths.get(position);
            // A task paints only a cell that still shows its path.
            holder.thumbnail.setTag(path);

            try{
                // Once a path has a key, even with the null put below, no second task starts for
                // it. The cell shows nothing until the task paints it by tag, or until the cell is
                // rebound after the result is stored.
                if (thumbnailCache.containsKey(path)) {
                    holder.thumbnail.setImageBitmap( thumbnailCache.get(path));
                } else {
                    // Put before the task starts, so it cannot replace the task's result.
                    thumbnailCache.put(path, null);
                    new ThumbnailTask(holder.thumbnail).execute(path);
                }}
            catch (Exception e)
            {
                e.printStackTrace();
            }

            // The tint and check mark are set on every bind, since a reused cell may still show
            // another position's state.
            if(selection.get(position)){
                holder.checkBox.setVisibility(View.VISIBLE);
                holder.thumbnail.setColorFilter(getResources().getColor(R.color.transblack));
            }else{
                holder.checkBox.setVisibility(View.GONE);
                holder.thumbnail.setColorFilter(0);
            }

            // A new listener per bind captures this position, finds the child views inside the
            // clicked cell and flips the stored flag. For example, clicking unmarked position 5
            // shows the check, tints the thumbnail and stores true for 5.
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    boolean selected=selection.get(position);
                    ImageButton checkBox= (ImageButton) view.findViewById(R.id.rememberMeCheckBox);
                    ImageView thumbNail= (ImageView) view.findViewById(R.id.thumbnailImageView);
                    if(selected){
                        checkBox.setVisibility(View.GONE);
                        thumbNail.setColorFilter(0);
                    }if(!selected) {
                        checkBox.setVisibility(View.VISIBLE);
                        thumbNail.setColorFilter(getResources().getColor(R.color.transblack));
                    }
                    selection.put(position, !selected);
                }
            });
            return convertView;
        }
    }

    static class ViewHolder{
        ImageView thumbnail;
        ImageButton checkBox;
    }


    /**
     * Builds the thumbnail off the main thread and stores it in thumbnailCache from there, before
     * onPostExecute runs.
     */
    private class ThumbnailTask extends AsyncTask<String, Integer, Bitmap> {
        private ImageView imageView;
        String path;

        public ThumbnailTask(ImageView imageView) {
            this.imageView = imageView;
        }

        @Override
        protected Bitmap doInBackground(String... params) {
            path = params[0];

            Bitmap bitmap = createThumbnail(params[0]);
            thumbnailCache.put(path, bitmap);
            return bitmap;
        }

        @Override
        protected void onPostExecute(Bitmap result) {
            if (isCancelled()) {
                result = null;
            }

            // The tag check drops a result whose cell was rebound to another path while the task
            // ran. A null thumbnail is never set.
            if (imageView != null && result!=null && path.equals(imageView.getTag())) {
                imageView.setImageBitmap(result);
            }
        }

    }


    /**
     * Takes a micro-kind frame from the video file and crops it to 80 by 80, recycling the larger
     * bitmap. If any step throws, the error is printed and the bitmap reached so far is returned,
     * which may be null.
     */
    public Bitmap createThumbnail(String url) {
        Bitmap bitmap=null;
        try {
            bitmap= ThumbnailUtils.createVideoThumbnail(url, MediaStore.Video.Thumbnails.MICRO_KIND);
            bitmap = ThumbnailUtils.extractThumbnail(bitmap, 80, 80, ThumbnailUtils.OPTIONS_RECYCLE_INPUT);
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            bitmap.compress(Bitmap.CompressFormat.JPEG, 20 , bos);


        } catch (Exception e) {
            try {
                e.printStackTrace();
            } catch (Exception e2) {
                e2.printStackTrace();
            }
        }
        return bitmap;
    }



    /**
     * Reads only the file-path column of every external video row, sorted by modification time
     * descending, and appends each path to videoPaths. A null cursor leaves the list unchanged.
     * managedQuery ties the cursor to the activity's lifecycle.
     */
    public void loadVideoList(){
        String[] projection = {MediaStore.Video.Media.DATA};
        Cursor cur = managedQuery(MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
                projection, // Which columns to return
                null,       // Which rows to return (all rows)
                null,       // Selection arguments (none)
                // Newest first
                MediaStore.Video.Media.DATE_MODIFIED + " DESC");

        if(cur != null){
            for(int i=0; i < cur.getCount(); i++){
                cur.moveToPosition(i);
                int dataColumnIndex = cur.getColumnIndexOrThrow(MediaStore.Video.Media.DATA);
                String path = cur.getString(dataColumnIndex);
                videoPaths.add(path);
            }
        }
    }


    /**
     * Does nothing before the adapter exists; with nothing selected it only shows a toast.
     */
    public void hideSelectedVideos(){
        if(adapter!=null) {
            ArrayList<String> selectedVideos =adapter.getSelectedPaths();
            if(selectedVideos.size()>0){
                ensureHiddenDir();
                new HideVideosTask(selectedVideos).execute();

            }else {
                Toast.makeText(this, "Select at least one video", Toast.LENGTH_LONG).show();
            }
        }
    }

    /**
     * Creates appVideosDir together with any missing parents when it is not already a directory.
     */
    public void ensureHiddenDir(){
        File hiddenDir=new File(appVideosDir);
        if (hiddenDir.exists() && hiddenDir.isDirectory()) {
            System.out.println("Directory exist");
        } else {

            try {
                hiddenDir.mkdirs();

            } catch (Exception e) {
                e.printStackTrace();
            }

        }
    }

    public class HideVideosTask extends AsyncTask<Void, String, Void> {

        ArrayList<String> paths = new ArrayList<String>();

        public HideVideosTask(ArrayList<String> paths) {
            this.paths = paths;
        }

        @Override
        protected Void doInBackground(Void... voids) {
            return hideVideos(voids);
        }


        /**
         * Moves each file by name into appVideosDir, then deletes its media store row by the old
         * path and records the name with the old path in a HiddenVideoIndex, which is closed after
         * the loop. Progress counts moved files against all picks: with three picks where the
         * second name already exists in the folder, the dialog shows "1/3" and then "2/3".
         */
        protected Void hideVideos(Void... voids) {
            int videoCount = paths.size();
            int movedCount=0;
            HiddenVideoIndex index=new HiddenVideoIndex(SelectVideosGallery.this);
            for(int i=0;i < paths.size(); i++) {
                File from = new File(paths.get(i));
                File to;
                to= new File(appVideosDir + from.getName());

                // A file whose name is already in the folder is not moved, and renameTo works only
                // within one filesystem. Either way the file stays where it was and is not counted.
                if (!to.exists() && from.renameTo(to)) {
                    Log.d("file moved", "true " + to.getPath());
                    try {
                        getContentResolver().delete(
                                MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
                                MediaStore.Video.Media.DATA + "=?", new String[]{from.getPath()});

                        index.addEntry(from.getName(), from.getPath());

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // The count goes up even if the row delete or the index entry threw, since the
                    // file itself has already moved.
                    movedCount++;
                    publishProgress(movedCount+"/" +videoCount);


                }
            }
            index.close();
            // Afterwards a scan of the storage root is requested; before KITKAT the mounted
            // broadcast is sent instead.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                Intent intent = new Intent(
                        Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
                intent.setData(Uri.parse("file://"
                        + Environment.getExternalStorageDirectory()));
                sendBroadcast(intent);
            } else {
                sendBroadcast(new Intent(
                        Intent.ACTION_MEDIA_MOUNTED,
                        Uri.parse("file://"
                                + Environment.getExternalStorageDirectory())));
            }
            return null;

        }

        @Override
        protected void onProgressUpdate(String... values) {
            super.onProgressUpdate(values);
            // Runs on the main thread with the latest "moved/total" string from publishProgress.
            progressDialog.setMessage(values[0] + "  Hiding videos... ");
        }

        /**
         * The dialog is created on the main thread before the background work starts, and a
         * failure to show it is ignored. onProgressUpdate and onPostExecute both use it.
         */
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            try{
                progressDialog = new ProgressDialog(SelectVideosGallery.this);
                progressDialog.setMessage("Hiding photos... ");
                progressDialog.show();}
            catch (Exception e){

            }
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            try{
                if(progressDialog.isShowing()){
                    progressDialog.dismiss();
                }}catch (Exception e){

            }
            // Marks the video gallery screen for reload, and sets leaving so onStop does not also
            // set RESULT_OK, then closes this screen.
            VideoGalleryFragment.reloadPending=true;
            leaving=true;
            finish();
            Toast.makeText(SelectVideosGallery.this, "Videos hidden done", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * The ads library is initialized with the app id before the first interstitial is built and
     * loaded.
     */
    public void initAds() {
        MobileAds.initialize(getApplicationContext(),
                getResources().getString(R.string.app_id));

        admobInterstitial = createInterstitial();
        loadAdRequest();
    }


    @Override
    public void onBackPressed() {
        // Set before the back navigation, so onStop lets the activity close without setting
        // RESULT_OK.
        leaving=true;
        super.onBackPressed();

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.choose_mediaitem);

        getActionBar().setDisplayHomeAsUpEnabled(true);

        getActionBar().setTitle("Select Videos");
        // Resets the static flag, which may still be true from an earlier instance.
        leaving=false;
        gridView= (GridView) findViewById(R.id.gridview);

        // Paths are loaded before the adapter is built, and the adapter keeps this same list.
        loadVideoList();

        adapter=new VideoGridAdapter(this,R.layout.gridview,videoPaths);
        gridView.setAdapter(adapter);
        initAds();

    }


    @Override
    protected void onDestroy() {
        if (fbInterstitial != null) {
            fbInterstitial.destroy();
        }
        super.onDestroy();
    }

    @Override
    protected void onStop() {
        super.onStop();

        // Leaving any other way, such as switching to another app, finishes the screen with
        // RESULT_OK.
        if(!leaving) {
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
        int id = item.getItemId();
        switch (id) {
            // Up navigation sets leaving before finishing, the same way back does.
            case (android.R.id.home): {

                leaving=true;
                finish();
                return true; }


            // The lock item starts hiding the picked videos.
            case R.id.lock: {
                hideSelectedVideos();
                return true;
            }}

        return super.onOptionsItemSelected(item);
    }
}
