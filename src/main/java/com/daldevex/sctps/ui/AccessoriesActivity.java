/*
 * Shows a gallery of accessory pictures, each loaded from a plist data array, and a detail pane
 * for the one selected. onCreate replaces the base container with the screen layout, builds the
 * list of AccessoriesPListData in FillDataInImageList, then draws one square thumbnail per entry
 * in addImageInView. A tap on a thumbnail fills the detail pane and records its index, which is
 * saved with the scroll position across recreation. An auto-update local broadcast clears and
 * rebuilds the list and thumbnails, and the receiver registered in onCreate is released in
 * onDestroy.
 */
package com.daldevex.sctps.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dd.plist.NSArray;
import com.dd.plist.NSDictionary;
import com.daldevex.sctps.R;
import com.daldevex.sctps.cloudutils.AutoUpdateUtils;
import com.daldevex.sctps.cloudutils.AutoUpdaterFileKeys;
import com.daldevex.sctps.schutils.ConstantMethod;
import com.daldevex.sctps.utils.FileUtils;
import com.daldevex.sctps.utils.GraphicUtils;
import com.daldevex.sctps.utils.InternalSettings;
import com.daldevex.sctps.utils.JdsuLog;
import com.daldevex.sctps.utils.LocalBroadcast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;

/**
 * AccessoriesActivity screen provides the accessories required to get
 * displayed with image
 * 
 * 
 */
public class AccessoriesActivity extends BaseActivity {

	private RelativeLayout.LayoutParams mLayoutParams;
	private Display display;
	private HorizontalScrollView galleryHSV;
	private LinearLayout linLayGallary, discLinLayout;
	private TextView name, catalog, part, description;
	private ImageView image;
	/**
	 * Holds only entries whose image decoded; it is null between refresh clearing it and
	 * FillDataInImageList replacing it.
	 */
	ArrayList<AccessoriesPListData> accessoryDataList = null;
	/**
	 * Index into accessoryDataList of the shown entry, saved under "KEY_SELECTED_INDEX" and
	 * restored in onRestoreInstanceState.
	 */
	private int selectedItemIndex = 0;
	
	/**
	 * {@inheritDoc}
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Restore the state
		if (savedInstanceState != null && savedInstanceState != null) {
			if (savedInstanceState.getInt("wasDeviceWindowShowing") == View.VISIBLE) {
				mDeviceWindow.showDevice();
			}
			if (savedInstanceState.getInt("wasHelpWindowShowing") == View.VISIBLE) {
				mHelpWindow.showHelp(HelpWindow.mCurrentWindow);
			}

		}
		registerLocalBroadcast();
		
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		// Must come before the findViewById calls below, since those views exist only once this
		// layout is in the container.
		addActivity(R.layout.accessories_screen);
		display = ConstantMethod.getDevWidthHeight(this);
		mBottomBar.handleMenuSeletion(BottomBar.ACCESSORIES_BOTTOM_BAR_TAB);

		// Set text to ActionBar to identify current screen
		mActionBar.setTitle("Accessories Guide");

		galleryHSV = (HorizontalScrollView) findViewById(R.id.gallaryHSV);
		linLayGallary = (LinearLayout) findViewById(R.id.linLayGallary);

		name = (TextView) findViewById(R.id.header_text);
		catalog = (TextView) findViewById(R.id.selected_desc);
		image = (ImageView) findViewById(R.id.selected_image);
		part = (TextView) findViewById(R.id.selected_desc_part);
		description = (TextView) findViewById(R.id.selected_description);

		discLinLayout = (LinearLayout) findViewById(R.id.acc_desc_layout);
		if (discLinLayout != null
				&& getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
			discLinLayout.setPadding(40, 0, 0, 0);
		}

		FillDataInImageList();
		addImageInView();
		// On a fresh start the first entry is shown; after recreation onRestoreInstanceState shows
		// the saved index instead.
		if (savedInstanceState == null) {
			if (accessoryDataList != null && accessoryDataList.size() > 0) {
				setSelectedContent(accessoryDataList.get(0));
			}
		}
	}
	
	/**
	 * Thumbnails are square with a side taken from the display height: for a height of 800,
	 * landscape gives 800/5 = 160 and portrait 800/8 = 100. The gallery row is set to the same
	 * height.
	 */
	private void addImageInView() {
		linLayGallary.removeAllViews();
		int width = 0;
		if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
			width = display.getHeight()/5;
		} else {
			width = display.getHeight()/8;
		}
		linLayGallary.getLayoutParams().height = width;
		
		for (int ig = 0; ig < accessoryDataList.size(); ig++) {
			View view = getLayoutInflater().inflate(R.layout.layout_gallary_imgvw, null);
			ImageView imgVw = (ImageView) view.findViewById(R.id.imgVw);
			imgVw.getLayoutParams().width = width;
			imgVw.getLayoutParams().height = width;
			// The entry is kept as the tag so the click handler can find it; indexOf then matches
			// that same object, since AccessoriesPListData does not override equals.
			imgVw.setTag(accessoryDataList.get(ig));
			imgVw.setImageBitmap(accessoryDataList.get(ig).getImageBitmap());
			imgVw.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View imgView) {
					if (imgView.getTag() != null) {
						AccessoriesPListData accData = (AccessoriesPListData) imgView.getTag();
						setSelectedContent(accData);
						AccessoriesActivity.this.selectedItemIndex = accessoryDataList.indexOf(accData); 
					}
				}
			});
			linLayGallary.addView(view);
		}
	}

	/**
	 * A catalog or part that is null, empty or "N/A" shows the contact-sales text instead of a
	 * number.
	 */
	private void setSelectedContent(AccessoriesPListData accData) {
		name.setText(accData.getName());

		if (accData.getCatalog() != null
				&& !accData.getCatalog().equals("")
				&& !accData.getCatalog().equals("N/A")) {
			catalog.setText("   JDSU Catalog#:  " + accData.getCatalog());
		} else {
			catalog.setText("   JDSU Catalog#: (Contact Sales Representatives)");
		}

		if (accData.getPart() != null
				&& !accData.getPart().equals("")
				&& !accData.getPart().equals("N/A")) {
			part.setText("   JDSU Part#:  " + accData.getPart());
		} else {
			part.setText("   JDSU Part#: (Contact Sales Representatives) ");
		}

		image.setImageBitmap(accData.getImageBitmap());

		description.setText(accData.getImageDescription());
	}
	
	/**
	 * {@inheritDoc}
	 */
	@Override
	protected void onStart() {
		super.onStart();
		InternalSettings.setCurrentTab(BottomBar.ACCESSORIES_BOTTOM_BAR_TAB);
		mBottomBar.handleMenuSeletion(BottomBar.ACCESSORIES_BOTTOM_BAR_TAB);
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Keys read back in onRestoreInstanceState; the window visibility keys are read back in
		// onCreate.
		outState.putInt("KEY_SCROLL_X", galleryHSV.getScrollX());
		outState.putInt("KEY_SCROLL_Y", galleryHSV.getScrollY());
		outState.putInt("KEY_SELECTED_INDEX", selectedItemIndex);

		// Save the state of the popup window.
		outState.putInt("wasDeviceWindowShowing", mDeviceWindow.getVisibility());
		outState.putInt("wasHelpWindowShowing", mHelpWindow.getVisibility());
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		final int scrollX = savedInstanceState.getInt("KEY_SCROLL_X");
		final int scrollY = savedInstanceState.getInt("KEY_SCROLL_Y");
		// Posting lets the scroll run after the gallery is laid out; scrolling at once could be
		// clamped while the content width is not known.
		galleryHSV.post(new Runnable() {
			public void run() {
				galleryHSV.scrollTo(scrollX, scrollY);
			}
		});
		selectedItemIndex = savedInstanceState.getInt("KEY_SELECTED_INDEX");
		// The saved index is shown only if the rebuilt list still holds it.
		if (accessoryDataList != null && selectedItemIndex >= 0
				&& selectedItemIndex < accessoryDataList.size()) {
			setSelectedContent(accessoryDataList.get(selectedItemIndex));
		}
	}
	
	/**
	 * Every key but "part" must be present: a missing one makes toString throw
	 * NullPointerException, caught at the end, which stops the loop and keeps only the entries
	 * already added.
	 */
	private void FillDataInImageList() {
		accessoryDataList = new ArrayList<AccessoriesPListData>();
		try {
			NSArray arrayObj;
			NSDictionary dicObj;
			InputStream fis; 
			AccessoriesPListData obj;
			String desc = null, catalog = null, name = null, part = null, filename = null;
			String tab = null;
			// Key 0 names both the data array and the subfolder of the documents directory that
			// may hold updated images.
			tab = AutoUpdaterFileKeys
					.getKeyString(0);
			arrayObj = AutoUpdateUtils.getDataArray(tab, this
					.getApplicationContext());

			if (arrayObj != null) {
				for (int i = 0; i < arrayObj.count(); i++) {
					obj = new AccessoriesPListData();
					dicObj = (NSDictionary) arrayObj.objectAtIndex(i);
					desc = dicObj.objectForKey("desc")
							.toString();
					catalog = dicObj.objectForKey("catalog")
							.toString();
					name = dicObj.objectForKey("name")
							.toString();
					part = null;
					if (dicObj.objectForKey("part") != null)
						part = dicObj.objectForKey("part")
								.toString();
					filename = dicObj.objectForKey("filename")
							.toString();
					
					obj.setImageDescription(desc);
					obj.setName(name);
					obj.setCatalog(catalog);
					obj.setPart(part);
					obj.setFileName(filename);
					
					try {
						// An image in the documents folder is tried first; if absent or not
						// decodable, the bundled asset of the same name is used, and an entry with
						// no image is skipped.
						File file = new File(FileUtils.getDocumentsDirPath(this) + "/" +  tab + "/" + filename);
						Bitmap bmp = null;
						if (file.exists()){
							JdsuLog.i(AccessoriesActivity.class.getSimpleName(), "Image file found in Documents");
							bmp = getBitmap(file, 350, 350);
						}
						
						if (bmp == null){
							JdsuLog.i(AccessoriesActivity.class.getSimpleName(), "Get image from accessory_images");
							// Asset streams support reset, which decodeSampledBitmapFromStream
							// needs for its two passes.
							fis = getAssets().open("accessory_images/" + filename);
							bmp = decodeSampledBitmapFromStream(fis, 350, 350);
						}
						if (bmp == null){
							JdsuLog.i(AccessoriesActivity.class.getSimpleName(), "Image bitmap is still null");
							continue;
						}
						obj.setImageBitmap(bmp);
						accessoryDataList.add(obj);
					} catch (IOException e) {
						JdsuLog.dumpException(e);
					}
				}
			}
		} catch (NullPointerException e) {
			JdsuLog.e(AccessoriesActivity.class.getSimpleName(), "Caught exception : ", e);
		}					
	}
	
	private Bitmap getBitmap(File file, int width, int height) {
		Bitmap bitmap = BitmapFactory.decodeFile(file.getAbsolutePath());
		bitmap = GraphicUtils.resizeBitmap(bitmap, width, height);
		return bitmap;
	}

	/**
	 * Returns true only if at least one byte was read; an empty input leaves an empty file and
	 * returns false, and the input stream is closed only in the non-empty case.
	 */
	public boolean copy(InputStream in, File dst) throws IOException {
	    boolean flag = false;
		OutputStream out = new FileOutputStream(dst);
	    // Transfer bytes from in to out
	    byte[] buf = new byte[1024];
	    int len;
	    if((len = in.read(buf)) > 0){
	    	out.write(buf, 0, len);
	    	while ((len = in.read(buf)) > 0) {
	    		out.write(buf, 0, len);
	    	}
	    	in.close();
	    	out.close();
	    	flag = true;
	    } else {
	    	out.close();
	    }
		return flag;
	}
	
	
	/**
	 * Replaces anything in the base container with the inflated layout, filling it in both
	 * directions.
	 */
	private void addActivity(int resourceLayout) {
		RelativeLayout vg = (RelativeLayout) mLayoutInflater.inflate(
				resourceLayout, null);
		mLayoutParams = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT,
				RelativeLayout.LayoutParams.MATCH_PARENT);
		mBaseActivityContainer.removeAllViews();
		mBaseActivityContainer.addView(vg, mLayoutParams);

	}

	/**
	 * Reads the stream twice: bounds first, then pixels. The stream is reset in between, so it
	 * must support reset to its start (an asset stream does).
	 */
	public static Bitmap decodeSampledBitmapFromStream(InputStream is, int reqWidth, int reqHeight){
	    // First decode with inJustDecodeBounds=true to check dimensions
	    final BitmapFactory.Options options = new BitmapFactory.Options();
	    options.inJustDecodeBounds = true;
	    BitmapFactory.decodeStream(is, null, options);
	    // A failed reset is only logged and the second decode still runs on the same stream.
	    try { is.reset(); } catch (IOException e) { JdsuLog.dumpException(e); }

	    // Calculate inSampleSize
	    options.inSampleSize = calculateSampleSize(options, reqWidth, reqHeight);

	    // Decode bitmap with inSampleSize set
	    options.inJustDecodeBounds = false;
	    return BitmapFactory.decodeStream(is, null, options);
	}	
	
	/**
	 * Returns the smaller of the rounded height and width ratios, or 1 when the image fits. For
	 * 1400x700 against 350x350, the ratios are 4 and 2, so 2 is used and the image decodes at
	 * 700x350.
	 */
	public static int calculateSampleSize(BitmapFactory.Options options,
	        int reqWidth, int reqHeight) {
	    // Raw height and width of image
	    final int height = options.outHeight;
	    final int width = options.outWidth;
	    int inSampleSize = 1;

	    if (height > reqHeight || width > reqWidth) 
	    {
	        // Calculate ratios of height and width to requested height and width
	        final int heightRatio = Math.round((float) height / (float) reqHeight);
	        final int widthRatio = Math.round((float) width / (float) reqWidth);

	        inSampleSize = heightRatio < widthRatio ? heightRatio : widthRatio;
	    }
	    return inSampleSize;
	}

	private BroadcastReceiver mLocalBroadcast = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Missing extra defaults to -1, so only an explicit 0 starts a refresh.
			byte messg = intent.getByteExtra("brdmessage", (byte) -1);
			if(messg == 0){
				JdsuLog.e("AutoUpdate Files", "Accessories Broadcast received, Request refresh the contents");
				refresh();
			} 
			
		}
	};
	
	private void registerLocalBroadcast() {
		LocalBroadcastManager.getInstance(this).registerReceiver(mLocalBroadcast, new IntentFilter(LocalBroadcast.ACTION_AUTO_UPDATE));
	}
	
	private void unregisterLocalBroadcast() {
		LocalBroadcastManager.getInstance(this).unregisterReceiver(mLocalBroadcast);
	}
	
	/**
	 * Runs on the UI thread because it rebuilds views; the selected entry in the detail pane is
	 * left as it was.
	 */
	private void refresh(){
		runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				if(accessoryDataList != null) {
					accessoryDataList.clear();
					accessoryDataList = null;
				}
				FillDataInImageList();
				addImageInView();
			}
		});
	}

	@Override
	protected void onDestroy() {
		// Pairs with registerLocalBroadcast in onCreate so the receiver no longer calls refresh on
		// a destroyed activity.
		unregisterLocalBroadcast();
		super.onDestroy();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Zero animations make switching to this screen instant.
		this.overridePendingTransition(0, 0);
	}
}
