/*
 * Shows an HTML manual in a WebView placed inside the base layout. On create it copies the app's
 * "html" asset folder to local storage and loads BasicTesting.html from that copy through a file
 * URL, with JavaScript and zoom enabled. The copy helpers walk the asset tree recursively, byte by
 * byte.
 */
package com.daldevex.sctps.ui;

import android.content.res.AssetManager;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import com.daldevex.sctps.R;
import com.daldevex.sctps.utils.FileUtils;
import com.daldevex.sctps.utils.InternalSettings;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class WebViewActivity extends BaseActivity {

	private FrameLayout.LayoutParams mLayoutParams;

	@SuppressWarnings("deprecation")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);	
		// The layout must be in place before the WebView lookup below.
		addActivity(R.layout.pdf_webview_layout);
		
			// The "installed" flag is set before the first copy, so the copy into the documents
			// root runs only on the first launch, even if that copy fails.
			if(PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).getBoolean("installed", false)== false){
				// copy html to the documents directory
				PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).edit().putBoolean("installed", true).commit();
				copyAssetFolder(getAssets(), "html", FileUtils.getDocumentsDirPath(this));
				
				}
			// This copy into the html subfolder runs on every launch and overwrites existing files
			// with the current assets; it is the copy the page URL points to.
			copyAssetFolder(getAssets(), "html", FileUtils.getDocumentsDirPath(this)+"html");
			WebView wWiew = (WebView) findViewById(R.id.webViewForDocument);
			wWiew.loadUrl("file:///"+FileUtils.getDocumentsDirPath(this)+"html/BasicTesting.html");
			
			// load dentro del uri que hemos copiado con copyAssets()
			WebSettings webSettings = wWiew.getSettings();
			webSettings.setJavaScriptEnabled(true);
			webSettings.enableSmoothTransition();
			webSettings.setBuiltInZoomControls(true);
			// Together with the wide viewport this opens the page zoomed out to fit its width, and
			// the built-in controls allow pinch zoom.
			webSettings.setLoadWithOverviewMode(true);
	        webSettings.setUseWideViewPort(true);
	        
	        mActionBar.setTitle("Manual");
			mBottomBar.handleMenuSeletion(BottomBar.MANUAL_BOTTOM_BAR_TAB);
		}
	
	/**
	 * Replaces the base container's content with the inflated layout, sized to fill it.
	 */
	private void addActivity(int resourceLayout){
        RelativeLayout vg = (RelativeLayout) mLayoutInflater.inflate(resourceLayout,null);
        mLayoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,FrameLayout.LayoutParams.MATCH_PARENT);
        mBaseActivityContainer.removeAllViews();
        mBaseActivityContainer.addView(vg,mLayoutParams );
    }
	
	/**
	 * Copies an asset folder tree: a name containing a dot is treated as a file and any other name
	 * as a subfolder, which is copied recursively. It returns true only if every copy succeeded; a
	 * failed child makes it false while copying continues, but an exception here returns false at
	 * once.
	 */
	private static boolean copyAssetFolder(AssetManager assetManager,
			String fromAssetPath, String toPath){
		try{
			String[] files = assetManager.list(fromAssetPath);
			boolean res = true;
			
			// mkdirs also creates any missing parent folders and does nothing harmful if the
			// folder already exists.
			new File(toPath).mkdirs();
			
			for(String file : files)
				if(file.contains("."))
					res &= copyAsset(assetManager,
							fromAssetPath + "/" + file,
							toPath + "/" + file);
				else 
					res &= copyAssetFolder(assetManager,
							fromAssetPath + "/" + file,
							toPath + "/" + file);
			return res;
		}catch (Exception e){
			e.printStackTrace();
			return false;
		}
	}

	private static boolean copyAsset(AssetManager assetManager,
			String fromAssetPath, String toPath){
		try {
			InputStream in = assetManager.open(fromAssetPath);
			new File(toPath).createNewFile();
			// FileOutputStream truncates an existing file, so each copy replaces the previous
			// contents.
			OutputStream out = new FileOutputStream(toPath);
			copyFile(in, out);
			in.close();
			out.flush();
			out.close();
			return true;
		}catch (Exception e) {
			e.printStackTrace();
			return false;
		}
	}	

	private static void copyFile(InputStream in, OutputStream out)
			throws IOException {
		// Copies in 1 KB chunks until read returns -1; only the count actually read is written, so
		// a short last chunk, for example 300 bytes, is not padded.
		byte[] buffer = new byte[1024];
		int read;
		while ((read = in.read(buffer)) != -1) {
			out.write(buffer, 0, read);
		}
	}
	
	/**
	 *  Save the active tab for further reference
	 */
	@Override
    protected void onStart()
    {
        super.onStart();
        InternalSettings.setCurrentTab(BottomBar.MANUAL_BOTTOM_BAR_TAB);
        //The Bottom Function bar's current / selected Button
        mBottomBar.handleMenuSeletion(BottomBar.MANUAL_BOTTOM_BAR_TAB); 
    }
}
