package com.daldevex.sctps.schutils;

import android.app.Activity;
import android.content.Context;
import android.content.res.AssetManager;
import android.view.Display;
import android.view.WindowManager;

import com.daldevex.sctps.bean.ChapterBean;
import com.daldevex.sctps.ui.ManualTabActivity;
import com.daldevex.sctps.ui.QuickCardActivity;
import com.daldevex.sctps.ui.XMLParser;
import com.daldevex.sctps.utils.FileUtils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.util.ArrayList;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Static helpers for reading display info and for loading chapter lists out of the app's assets.
 */
public class ConstantMethod {

	public static Display getDevWidthHeight(final Activity activity) {
		WindowManager windowManager = activity.getWindowManager();
		return windowManager.getDefaultDisplay();
	}
	
	/**
	 * Returns null when the context is neither activity type, when the file can't be read or is
	 * empty, or when parsing fails.
	 */
	public static ArrayList<ChapterBean> getChapterList(Context context){
		// Assets are copied into the documents dir before every read, but copyAsset skips files
		// that already exist, so files already on disk are never overwritten.
		copyAssetFolder(context.getAssets(), "chapter", FileUtils.getDocumentsDirPath(context)+"chapter");
		String chapterFilePath = "";
		if(context instanceof ManualTabActivity){
			chapterFilePath = FileUtils.getDocumentsDirPath(context)+"chapter/manual/Manual_Chapter_List.txt";
		}else if (context instanceof QuickCardActivity) {
			chapterFilePath = FileUtils.getDocumentsDirPath(context)+"chapter/quickcard/Quick_Card_Chapter_List.txt";
		}
		String aBuffer = "";
		try {
		    File myFile = new File(chapterFilePath);
		    FileInputStream fIn = new FileInputStream(myFile);
		    BufferedReader myReader = new BufferedReader(
		            new InputStreamReader(fIn));
		    String aDataRow = "";
		    while ((aDataRow = myReader.readLine()) != null) {
		        // Lines are joined with no separator, so the XML must not depend on line breaks
		        // between tokens.
		        aBuffer += aDataRow ;
		    }
		    // The reader is not closed if readLine throws, because the catch returns at once.
		    myReader.close();
		} catch (Exception e) {
		   return null;
		}
		if(aBuffer == null || aBuffer.equals("")){
			return null;
		}
		XMLParser parser = null;
		Document doc = null;
		ArrayList<ChapterBean> chapterBeans = null;
		try {
			parser = new XMLParser();
			doc = parser.getDomElement(aBuffer);
			// Each "item" element becomes one ChapterBean, in document order.
			NodeList nl = doc.getElementsByTagName("item");
			chapterBeans = new ArrayList<ChapterBean>();
			for (int i = 0; i < nl.getLength(); i++) {
				Element e = (Element) nl.item(i);
				ChapterBean chapterBean = new ChapterBean();
				chapterBean.title = parser.getValue(e, "ChapterTitle");
				chapterBean.html = parser.getValue(e, "HtmlFile");
				chapterBeans.add(chapterBean);
			}
		} catch (Exception e) {
			e.printStackTrace();
			// A failure part-way through drops the beans parsed so far instead of returning a
			// partial list.
			chapterBeans = null;
		}
		return chapterBeans;
	}
	
	 /**
     * This method will copy the specified folders from specified asset manager to local location
     * @param assetManager The instance of AssetManager from source APK
     * @param fromAssetPath The base directory with files which have to be copied
     * @param toPath The directory where copy is to be done
     * @return true, if all files are copied successfully 
     */
    public static boolean copyAssetFolder(AssetManager assetManager, String fromAssetPath, String toPath) {
            try {
                    String[] files = assetManager.list(fromAssetPath);
                    new File(toPath).mkdirs();
                    boolean res = true;
                    for (String file : files)
                            if (file.contains(".")){
                                    // The &= keeps walking after a failure, so every entry is
                                    // tried and the result is false if any one copy fails.
                                    res &= copyAsset(assetManager, fromAssetPath + "/" + file, toPath + "/" + file);
                            } else { 
                                    res &= copyAssetFolder(assetManager, fromAssetPath + "/" + file, toPath  + "/" + file);
                            }
                    return res;
            }catch (Exception e) {  
                    e.printStackTrace();
                    return false;
                }
    }
    
    /**
     * Copy file from asset manager to specified location
     * @param assetManager The instance of AssetManager from source APK
     * @param fromAssetPath The base directory with files which have to be copied
     * @param toPath The file to where copy have to be done
     * @return true, if copy done successfully 
     */
    private static boolean copyAsset(AssetManager assetManager, String fromAssetPath, String toPath) {
            InputStream in = null;
            OutputStream out = null;
            File toFile = new File(toPath);
            try {
                in = assetManager.open(fromAssetPath);
                // An existing target is left untouched and still counts as success, so changed
                // assets never replace older copies.
                if(!toFile.exists()){
                    toFile.getParentFile().mkdirs();
                    new File(toPath).createNewFile();
                    out = new FileOutputStream(toPath);
                    copyFile(in, out);
                    // Streams are closed only on the success path; on an exception, or when the
                    // file already exists, the input stream stays open.
                    in.close();
                    out.flush();
                    out.close();            
                }
            } catch(Exception e) {  
                e.printStackTrace();
                    return false;
            }
            return true;
    }
    
    /**
     * This function is used to copy file from one stream to another by taking buffer as 1024 bytes
     * @param in The instance of InputStream from where it have to be copied
     * @param out The instance of OutputStream to where it should be paste
     * @throws IOException
     */
    private static void copyFile(InputStream in, OutputStream out) throws IOException {
            byte[] buffer = new byte[1024];
            int read;
            while((read = in.read(buffer)) != -1){
                  out.write(buffer, 0, read);
            }
    }
}
