/*
 * Shows a swipeable full-screen pager over a list of image file paths passed in the launching
 * intent, with buttons on each page to unhide, delete or share that file. onCreate reads the paths
 * and an optional start position, and each page that ImagePagerAdapter builds loads its image
 * through the shared ImageLoader with the activity's display options. Delete and unhide both
 * shrink the same paths list, then rebuild the adapter and return the pager to the removed index;
 * when the list becomes empty the activity finishes. The closing flag lets onStop tell a
 * deliberate exit from the screen simply being left, which ends the viewer with RESULT_OK.
 */
package omg.games.app.lock.UI;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import java.io.File;
import java.util.ArrayList;

import omg.games.app.lock.R;
import omg.games.app.lock.Utils.HiddenPhotoIndex;
import omg.games.app.lock.Utils.TouchImageView;

public class FullScreenImage extends Activity {
	
	private DisplayImageOptions displayOptions;
	ImageLoader imageLoader;
	ViewPager viewPager;
	ArrayList<String> mediaObjects;
	ImagePagerAdapter adapter;
	/**
	 * Set before the activity finishes itself, on a back press or when the list empties, so onStop
	 * does not also treat that exit as the screen being left.
	 */
	public boolean closing = false;

	/**
	 * Creates the folder and any missing parents when nothing, or a non-directory, exists at the
	 * path; the outcome is only printed, so callers carry on even when mkdirs fails.
	 */
	public void createDirectory(String path)
	{
		File directory = new File(path);
		if (!directory.exists() || !directory.isDirectory()) {
			try {
				if (directory.mkdirs())
				{
					System.out.println("Directory created");
				} 
				else
				{
					System.out.println("Directory is not created");
				}
			} 
			catch (Exception e)
			{
				e.printStackTrace();
			}
		}
	}

	@Override
	public void onBackPressed() {
		closing = true;
		super.onBackPressed();
	}


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.fullscreen); 
		closing = false;
		
		viewPager = (ViewPager)findViewById(R.id.pager);

		// Set up the image loader with a configuration for this context
		imageLoader = ImageLoader.getInstance();
		imageLoader.init(ImageLoaderConfiguration.createDefault(FullScreenImage.this));

		displayOptions = new DisplayImageOptions.Builder().showImageOnLoading(R.mipmap.ic_launcher).showImageOnFail(R.mipmap.ic_launcher).bitmapConfig(Bitmap.Config.RGB_565).cacheInMemory(true).cacheOnDisk(true).build();

		// The adapter is given this same list object, so deletions and unhides shrink it in place.
		mediaObjects = (ArrayList<String>) getIntent().getExtras().getSerializable("MediaObjects");

		try {
			adapter = new ImagePagerAdapter(FullScreenImage.this, mediaObjects);
			viewPager.setAdapter(adapter);
			// Without a Position extra the pager opens on the first image.
			if(getIntent().hasExtra("Position"))
				viewPager.setCurrentItem(getIntent().getExtras().getInt("Position"));
			viewPager.setOffscreenPageLimit(1);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void onStop() {
		super.onStop();
		// A stop not flagged by closing, such as going to the home screen, ends the viewer with
		// RESULT_OK instead of leaving it in the background.
		if(!closing){
			setResult(RESULT_OK);
			finish();
		}
	}

	public class ImagePagerAdapter extends PagerAdapter {

		Context context=null;
		ArrayList<String> paths=null;

		public ImagePagerAdapter(Context context,ArrayList<String> paths){
			this.context=context;
			this.paths=paths;

		}

		@Override
		public int getCount() {
			return paths.size();
		}

		@Override
		public Object instantiateItem(ViewGroup view,final int position) {
			// Inflated without a parent and added to the container at the end, so the returned
			// view is the key that isViewFromObject and destroyItem compare against.
			View imageLayout = LayoutInflater.from(context).inflate(R.layout.imageadapter, null); 
			TouchImageView image = (TouchImageView) imageLayout.findViewById(R.id.fullScreenImageView);
			final ImageButton unlockButton =(ImageButton) imageLayout.findViewById(R.id.unlockImagebutton);
			final String path=paths.get(position);
			imageLoader.displayImage("file://" + path, image, displayOptions);
			LinearLayout unlock = (LinearLayout)imageLayout.findViewById(R.id.lyunlock);
			LinearLayout delete = (LinearLayout)imageLayout.findViewById(R.id.lydelete);
			LinearLayout share = (LinearLayout)imageLayout.findViewById(R.id.lyshare);
			
			// The whole unlock row forwards to the button, so both run the single unhide handler
			// below.
			unlock.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					unlockButton.performClick();
				}
			});
			
			delete.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					File file=new File(path);
					file.delete();
					// Removes by the index captured when this page was built. With paths [a,b,c],
					// deleting page 1 leaves [a,c] and setCurrentItem(1) then shows c; deleting
					// page 2 leaves [a,b] and the pager clamps 2 down to 1.
					paths.remove(position);
					ImagePagerAdapter.this.notifyDataSetChanged();
					// Rescans the deleted path so the media store can update its entry; the
					// completion callback does nothing.
					MediaScannerConnection.scanFile(getApplicationContext(), new String[] { file.getPath() }, null,new MediaScannerConnection.OnScanCompletedListener() {
						public void onScanCompleted(String path, Uri uri) {
						}
					});
					if(paths.size()==0){
						closing = true;
						finish();
					}
					// A new adapter is built because pages already created still hold listeners
					// bound to their old positions, which no longer match the shortened list.
					adapter=new ImagePagerAdapter(FullScreenImage.this, paths);
					viewPager.setAdapter(adapter);
					viewPager.setCurrentItem(position);
					ImageGalleryFragment.reloadPending =true;
				}
			});
			
			share.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					String sendingStringPath = "file://"+path;
					Intent sharingListIntent = new Intent(Intent.ACTION_SEND);
					Uri uri = Uri.parse(sendingStringPath);
					sharingListIntent.setData(uri);
					sharingListIntent.setType("image/*");
					sharingListIntent.putExtra(Intent.EXTRA_STREAM, uri);
					startActivityForResult(Intent.createChooser(sharingListIntent,"Share Via"),256);
				}
			});
			
			unlockButton.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					final ProgressDialog dialog = new ProgressDialog(FullScreenImage.this);
					dialog.setMessage("Unhiding photos... ");
					dialog.show();
					File file=new File(path);
					HiddenPhotoIndex idx = new HiddenPhotoIndex(FullScreenImage.this);
					// The hidden file's name is the key into the index; an empty or null result
					// means no original location is recorded.
					final String newPath=idx.getOriginalPath(file.getName());

					// Restore to the original folder, or to the storage root if unknown
					String newDir;
					if (!TextUtils.isEmpty(newPath)) {
						newDir = new File(newPath).getParent();
					}else
						newDir = Environment.getExternalStorageDirectory().getPath();

					createDirectory(newDir);
					// The file keeps its hidden name: if the index gives /sdcard/DCIM/Camera/x.jpg
					// for h.jpg, it moves to /sdcard/DCIM/Camera/h.jpg.
					File newLocation = new File(newDir+"/"+file.getName());
					// Only after a successful move, never onto an existing file, is the file added
					// back to the media store, removed from the index and dropped from the pager.
					if(!newLocation.exists() && file.renameTo(newLocation)){
						// Registers the restored file under its new path, with its modification
						// time as DATE_TAKEN, so gallery apps list it again.
						ContentValues values = new ContentValues();
						values.put(MediaStore.Images.Media.DATA, newLocation.getPath());

						values.put(MediaStore.Images.Media.DATE_TAKEN, newLocation.lastModified());

						getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
						getContentResolver().notifyChange(Uri.parse("file://"+ newLocation.getPath()), null);
						idx.remove(file.getName());
						paths.remove(position);
						notifyDataSetChanged();
						if(paths.size()==0){
							closing = true;
							finish();
						}
						adapter = new ImagePagerAdapter(FullScreenImage.this, paths);
						viewPager.setAdapter(adapter);
						viewPager.setCurrentItem(position);
					}
					ImageGalleryFragment.reloadPending =true;
					if (dialog.isShowing()) {
						dialog.dismiss();
					}
					// The index is closed after every click, whether or not the move succeeded.
					idx.close();
				}
			});
			
			view.addView(imageLayout);
			return imageLayout;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((View) object);
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == ((View) object);
		}
	}
}
