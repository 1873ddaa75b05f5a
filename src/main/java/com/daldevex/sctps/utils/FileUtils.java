/*
 * Helpers for the app's private files directory, for copying bundled assets into a Documents
 * subfolder, for checking assets and drawables, and for a serialized "attempts" table.
 * getExportJobList walks every entry in the files directory, reads each one as text with
 * getFileContents and parses it with getExportJobData into JobData, skipping any file that fails
 * either step. writeFile reads the shared static mFileMode, so a setFileMode call changes the mode
 * of every later write. The three attempts methods are synchronized on the class and share the
 * path files/sctpsreport/attempts.obj.
 */
package com.daldevex.sctps.utils;

import android.content.Context;
import android.content.res.AssetManager;
import android.util.Log;

import com.daldevex.sctps.cloudutils.CloudSyncuUtils;
import com.daldevex.sctps.database.JobData;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.io.StreamCorruptedException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

/**
 * @par Purpose : File helpers for the application private storage, assets and the attempts dictionary.
 */


public class FileUtils {

	/** Private file mode. Only this app can access it. */
	public static final int PRIVATE_FILE_MODE = 0;

	/** Same as {@link Context#MODE_PRIVATE} */
	public static final int DEFAULT_FILE_MODE = Context.MODE_PRIVATE;

	/** Data should be appended to current file. */
	public static final int APPEND_FILE_MODE = Context.MODE_APPEND;
	
	/**
	 * Shared by every caller; once set to APPEND_FILE_MODE, each later writeFile appends until the
	 * mode is set back.
	 */
	static int mFileMode = DEFAULT_FILE_MODE;
	
	/**
	 * These keys are found by substring search in getExportJobData, and each value is cut off
	 * three characters before the next key, so files must list them in the order dateTime, ticket,
	 * circuit, techid.
	 */
	public static final String CIRCUIT_EXPORT_JOB_KEY = "circuit=";
	
	public static final String TICKET_EXPORT_JOB_KEY = "ticket=";
	
	public static final String DATE_TIME_EXPORT_JOB_KEY = "dateTime=";
	
	public static final String TECH_ID_EXPORT_JOB_KEY = "techid=";
	
	/**
	 * Only its length (2) is used, in the start offset arithmetic of getExportJobData.
	 */
	private static final String KEY_END_OF_LINE = "\r\n";

	/**
	 * Not synchronized, and the change is global rather than per context or per call.
	 */
	public static final void setFileMode(int fileMode) {
		mFileMode = fileMode;
	}

	/**
	 * Write String content to a String file and will be stored in Application
	 * private data folder i,e, /data/data/<application_package_name>/files.
	 * 
	 * @param fileName
	 *            file to write the string contents.
	 * @param data
	 *            string content to write
	 * @param context
	 *            Context
	 * @return TRUE if successfully write the contents. FALSE on Error.
	 * 
	 */
	public static final boolean writeFile(final String fileName,
			final String data, Context context) {
		FileOutputStream fos = null;
		boolean isSuccess = false;
		try {
			// The name is resolved inside the app files directory and opened with the current
			// mFileMode.
			fos = context.openFileOutput(fileName, mFileMode);
			// getBytes uses the platform default charset.
			fos.write(data.getBytes());
			fos.close();
			isSuccess = true;
		} catch (FileNotFoundException e) {
			isSuccess = false;
			JdsuLog.dumpException(e);
		} catch (IOException e) {
			isSuccess = false;
			JdsuLog.dumpException(e);
		}
		return isSuccess;
	}
	
	/**
	 * Keeps regular files only, so subdirectories such as Documents and sctpsreport are left out;
	 * only bare names are returned.
	 */
	public static final ArrayList<String> getStroredFiles(Context context) {
		File fileDir = context.getFilesDir();
		File[] fileArray = fileDir.listFiles();
		ArrayList<String> fileList = new ArrayList<String>();
		for (File file : fileArray) {
			if (file.isFile()) {
				fileList.add(file.getName());
			}
		}
		return fileList;
	}
	
	/**
	 * Get File path list
	 * From <application_package_name>/files.
	 * 
	 * @param context
	 *            Context
	 * @return List of File path
	 * 
	 */
	public static final ArrayList<String> getStroredFilePathList(Context context) {
		File fileDir = context.getFilesDir();
		String fileDirPath = fileDir.getAbsolutePath();
		// Unlike getStroredFiles, list() also returns directory names; getFileContents later
		// returns null for those because isFile is false.
		String[] fileNames = fileDir.list();
		// The directory's length only sets the initial capacity; the list grows as entries are
		// added.
		int length = (int) fileDir.length();
		ArrayList<String> fileList = new ArrayList<String>(length);
		for (String fileName : fileNames) {
			// The doubled separator is harmless because java.io.File normalizes duplicate
			// separators when the path is opened.
			fileList.add(fileDirPath+ "//" +fileName);
		}
		return fileList;
	}

	/**
	 * This method will delete file associated with the specified path.
	 * 
	 * @param fileNameWithPath
	 *            file path along with file name
	 * @return true on deletion of the file.
	 */
	public static final boolean deleteFile(final String fileNameWithPath) {
		// False covers both a missing file and a failed delete.
		boolean isDeleted = false;
		File file = new File(fileNameWithPath);
		if (file.exists()) {
			isDeleted = file.delete();
		}
		return isDeleted;
	}
	
	/**
	 * Returns null when the files directory is empty, and an empty list when every file was
	 * skipped.
	 */
	public static ArrayList<JobData> getExportJobList(Context appCtx) {
		ArrayList<JobData> jobDataList = null;
		ArrayList<String> fileList = FileUtils.getStroredFilePathList(appCtx);

		if (fileList != null && fileList.size() > 0) {
			Iterator<String> filesIterator = fileList.iterator();
			jobDataList = new ArrayList<JobData>();
			while (filesIterator.hasNext()) {
				String filePath = filesIterator.next();
				String pData = null;
				// Get File contents
				try {
					pData = getFileContents(filePath);
				} catch (Exception e) {
					JdsuLog.e("UILayer", "File Read Exception");
					JdsuLog.dumpException(e);
					// A file that cannot be read is logged and skipped, so one bad file does not
					// stop the rest.
					continue;
				}
				// Get job data
				JobData targetData = null;
				try {
					// Null comes back for directories and empty files, because getFileContents
					// returns null for them; such entries are skipped.
					targetData = getExportJobData(pData);
					if (null == targetData) {
						continue;
					}
				} catch (StringIndexOutOfBoundsException indexOutOfBound) {
					// Thrown by substring when the keys appear out of order; the file is skipped.
					JdsuLog.dumpException(indexOutOfBound);
					continue;
				} catch (Exception e) {
					// Also catches the ParseException from a malformed date.
					JdsuLog.dumpException(e);
					continue;
				}
				jobDataList.add(targetData);
			}
		}

		return jobDataList;
	}
	
	/**
	 * Returns null for a null or empty path, a missing path, a directory, or a file with no lines.
	 */
	private static String getFileContents(String filePath) throws Exception {
		String fileContents = null;
		if (null != filePath && filePath.length() > 0) {
			File file = new File(filePath);
			if (file.exists() && file.isFile()) {
				FileInputStream fis = new FileInputStream(file);
				BufferedReader br = new BufferedReader(
						new InputStreamReader(fis));
				StringBuilder sb = new StringBuilder();
				String line = null;
				while ((line = br.readLine()) != null) {
					// readLine strips "\n", "\r" or "\r\n", so each line ends with a single "\n"
					// whatever the original line endings were.
					sb.append(line + "\n");
				}
				fileContents = null;
				if(null != sb && sb.length() > 0) {
					fileContents = sb.toString();
				}
				// The reader is closed after the stream it wraps; closing an already closed stream
				// does nothing.
				if(null != fis) {
					fis.close();
				}
				if(null != br) {
					br.close();
				}
			}
		}
		return fileContents;
	}
	
	/**
	 * Returns null only for null or empty input; otherwise always returns a JobData whose fields
	 * stay null when their keys are missing.
	 */
	private static JobData getExportJobData(String fileContents)
			throws StringIndexOutOfBoundsException, Exception {
		JobData jobData = null;
		if (null != fileContents && fileContents.length() > 0) {

			String circuitId = null;

			String ticketId = null;

			String dateTime = null;

			int indx = 0;

			// Both keys must be present, because the ticket key marks where the date value ends.
			if (fileContents.contains(DATE_TIME_EXPORT_JOB_KEY)
					&& fileContents.contains(TICKET_EXPORT_JOB_KEY)) {
				indx = 0;
				// Skips one character past the key: with "dateTime=" at index 0, indx = 9 + 0 + 2
				// - 1 = 10, so the character at index 9 right after '=' is skipped.
				indx = DATE_TIME_EXPORT_JOB_KEY.length()
						+ fileContents.indexOf(DATE_TIME_EXPORT_JOB_KEY)
						+ KEY_END_OF_LINE.length() - 1;
				// The end is three characters before "ticket=", and trim removes any surrounding
				// whitespace; if "ticket=" comes before indx, substring throws
				// StringIndexOutOfBoundsException.
				dateTime = fileContents.substring(indx,
						fileContents.indexOf(TICKET_EXPORT_JOB_KEY) - 3)
						.trim();
			}
			if (fileContents.contains(TICKET_EXPORT_JOB_KEY)
					&& fileContents.contains(CIRCUIT_EXPORT_JOB_KEY)) {
				indx = 0;
				indx = TICKET_EXPORT_JOB_KEY.length()
						+ fileContents.indexOf(TICKET_EXPORT_JOB_KEY)
						+ KEY_END_OF_LINE.length() - 1;
				ticketId = fileContents.substring(indx,
						fileContents.indexOf(CIRCUIT_EXPORT_JOB_KEY) - 3)
						.trim();
			}

			// The tech ID key only marks where the circuit value ends; its own value is never
			// read.
			if (fileContents.contains(CIRCUIT_EXPORT_JOB_KEY)
					&& fileContents.contains(TECH_ID_EXPORT_JOB_KEY)) {
				indx = 0;
				indx = CIRCUIT_EXPORT_JOB_KEY.length()
						+ fileContents.indexOf(CIRCUIT_EXPORT_JOB_KEY)
						+ KEY_END_OF_LINE.length() - 1;
				circuitId = fileContents.substring(indx,
						fileContents.indexOf(TECH_ID_EXPORT_JOB_KEY) - 3)
						.trim();
			}
			// Created even when no key matched, in which case mBan is null.
			jobData = new JobData();

			jobData.mBan = circuitId;
			// An empty ticket leaves mTicket at its JobData default.
			if (null != ticketId && ticketId.length() > 0) {
				jobData.mTicket = ticketId;
			}

			if (null != dateTime && dateTime.length() > 0) {
				// Every 'T' becomes '_', so "yyyy-MM-ddTHH:mm:ss" text matches the pattern below.
				if(dateTime.contains("T")) {
					dateTime = dateTime.replace("T", "_");
				}
				SimpleDateFormat sdf = new SimpleDateFormat(
						"yyyy-MM-dd_HH:mm:ss", Locale.getDefault());
				// A mismatch throws ParseException, which propagates to getExportJobList and skips
				// the file.
				jobData.mModifiedDate = sdf.parse(dateTime);
			}

		}
		return jobData;
	}
	
	/**
	 * The name is appended directly to the returned directory path with no separator added.
	 * Returns false for a null or empty name or a null context, and exists() is also true for a
	 * directory.
	 */
	public static boolean isFileExistsInDocument(String fileNameWithExt,Context ctx) 
	{
		boolean result=false;
		
		if (fileNameWithExt != null && fileNameWithExt.length() > 0 && ctx!=null) 
		{
			String docDirPath = CloudSyncuUtils.getDocumentsDirPath(ctx);
			File docFolder = new File(docDirPath + fileNameWithExt);
			if (docFolder.exists()) 
			{
				result = true;
			}
		}
		
		return result;
	}
	
	
	
	/**
     * Return information based on File is exist or not. 
     * Looks in the asset folder first, then in the drawable folder.
     * If it exists in neither, concludes it is not available.
     * 
     * @param fileNameWithExt file name with extension
     * @param ctx
     * @return true if exist else false
     */
    public static boolean isFileExistInApp(String fileNameWithExt,Context ctx) {
        boolean result=false;
        // A null or empty name returns false without touching ctx; assets are checked before
        // drawables.
        if(fileNameWithExt != null && fileNameWithExt.length() > 0) {
       	 if(isFileExistInAsset(fileNameWithExt,ctx)) 
       	 {
       		result=true;
       	 } 
       	 else if (isFileExistInDrawable(fileNameWithExt,ctx)) 
       	 {
       		result=true; 
       	 }
        }
        return result;			
    }
    
    /**
     * boolean status of file exist in assets or not.
     * 
     * @param fileNameWithExt file Name with extension.
     * @param ctx 
     * @return true if exist else false
     */
    static public boolean isFileExistInAsset(String fileNameWithExt,Context ctx) {
        AssetManager _manager = ctx.getResources().getAssets();
        String[] list;
        boolean status=false;
        try {
            // Lists only the root of the assets folder, so names inside asset subfolders are never
            // found; the match is exact and case-sensitive.
            list = _manager.list("");
            List<String> supportedAssets = Arrays.asList(list);
            status= supportedAssets.contains(fileNameWithExt);
        } catch (IOException e) {
            JdsuLog.e("Update Files", "Read asset folder Exception");
            JdsuLog.dumpException(e);
        }
        // An IOException while listing leaves status false.
        return status;			
    }
    
    /**
     * boolean status of file exist in drawable or not.
     * 
     * @param fileNameWithExt
     * @param ctx
     * @return true if exist else false
     */
    static public boolean isFileExistInDrawable(String fileNameWithExt,Context ctx) {
        boolean result =true;
        // getIdentifier wants the resource name without an extension, so the extension is dropped
        // first.
        int dotIndex = fileNameWithExt.lastIndexOf('.');
        // "logo.png" gives "logo"; a name starting with a dot (dotIndex 0) or without one is
        // passed unchanged.
        String resName = dotIndex > 0 ? fileNameWithExt.substring(0, dotIndex) : fileNameWithExt;
        // getIdentifier returns 0 when no drawable has that name.
        int resId = ctx.getResources().getIdentifier(resName,"drawable", ctx.getPackageName());  
        if (resId != 0) {
            result=true;
        } else {
            result=false;
        }
        return result;			
    }
    
    /**
     * Returns files/Documents/ with a trailing slash, so callers can append a file name directly;
     * the folder is created if missing, and the mkdirs result is not checked.
     */
    static public String getDocumentsDirPath (Context ctx) 
    {
    	String docDirPath=null;
    	File filesDir = ctx.getFilesDir();
		File docFilesFolder=null;
		docDirPath=filesDir.toString() + "/Documents/";
		docFilesFolder = new File(docDirPath);
		if (!docFilesFolder.exists()) 
		{
			docFilesFolder.mkdirs();
		}
		return docDirPath;
    }

	static public void copyFileFromAssetsToApp(Context ctx, String fileNeedToCopy_with_ext) 
	{
		String basepath = getDocumentsDirPath(ctx);
		String ManualDocPath = basepath + fileNeedToCopy_with_ext;
		
		File ManualFile = new File(ManualDocPath);
		
		// Copies only when the target is absent, so an existing file is never overwritten by a
		// later call.
		if(!ManualFile.exists())
		{
			try {
				ManualFile.createNewFile();
			} catch (IOException e1) {
				e1.printStackTrace();
			}
			Log.d("","Copy file");
			try {
				InputStream in = ctx.getAssets().open(fileNeedToCopy_with_ext);
				OutputStream out = new FileOutputStream(ManualDocPath);
				// copyFile closes both streams itself, so the close calls below act on streams
				// that are already closed.
				copyFile(in, out);
				in.close();
				out.flush();
				out.close();
			} catch (IOException e) {
				Log.e("copy file ERROR No such File in asset dierectory . Try looking in /data/data/com.daldevex.sctps/Documents", e.toString());
				e.printStackTrace();
			}
		}
	}

	/**
	 * Stops when read returns 0 or -1, then flushes and closes both streams, so callers must not
	 * reuse them afterwards.
	 */
	static public void copyFile(InputStream in, OutputStream out) throws IOException 
	{
		byte[] buffer = new byte[1024];
		int read;
		while ((read = in.read(buffer)) > 0) 
		{
			out.write(buffer, 0, read);
		}
		out.flush();
		out.close();
		in.close();
	}
   
	/**
	 * assetsFilePath serves both as the asset folder prefix and as the subfolder under Documents,
	 * and must end with "/": "manuals/" with "a.pdf" reads asset manuals/a.pdf and writes
	 * Documents/manuals/a.pdf. An existing target is overwritten.
	 */
	static public void copyAssetsFile(Context mContext, String strFileNameWithExt, String assetsFilePath) 
	{
		AssetManager assets = mContext.getAssets();
		InputStream in = null;
		OutputStream out = null;
		File outFile = null;
		File plistPath=null;
		String privateDocPath = getDocumentsDirPath(mContext);
		privateDocPath = privateDocPath + assetsFilePath;
		plistPath = new File(privateDocPath);
		if (!plistPath.exists()) 
		{
			plistPath.mkdirs();
		}
		try 
		{
			in = assets.open(assetsFilePath + strFileNameWithExt);
			outFile = new File(plistPath, strFileNameWithExt);
			out = new FileOutputStream(outFile);
			copyFile_Adv(in, out);
			in.close();
			in = null;
			out.flush();
			out.close();
			out = null;
		} 
		catch (IOException e) 
		{
			Log.e("tag", "Failed to copy asset file: " + assetsFilePath + "/" + strFileNameWithExt, e);
		}
		
	}
   
   
    /**
     * Copies until read returns -1 and leaves both streams open for the caller to close.
     */
    static public void copyFile_Adv(InputStream in, OutputStream out) throws IOException {
        byte[] buffer = new byte[1024];
        int read;
        while((read = in.read(buffer)) != -1) 
        {
          out.write(buffer, 0, read);
        }
    }

	/**
	 * Copies the contents of the source file to the destination file
	 * without modifying the source file.
	 */
	public static void copyTempFile(File src, File dest) throws IOException 
	{
		InputStream in = new FileInputStream(src);
		// Opening dest this way truncates it, so any previous contents are replaced.
		OutputStream out = new FileOutputStream(dest);
		
		byte[] buf = new byte[1024];
		int len;
		while ((len = in.read(buf)) > 0) 
		{
			out.write(buf, 0, len);
		}
		
		in.close();
		out.close();
	}
	
	@SuppressWarnings("resource")
	static public synchronized Hashtable<String, Hashtable<String, String>> getAttemptsDictionary(Context context)
	{
		// The same directory and file name are built in saveAttemptsDictionary and
		// clearAttemptsDictionary.
		String filePath = context.getFilesDir().getAbsolutePath() + "/sctpsreport";
		File file = new File(filePath, "attempts.obj");
		if (file.exists())
		{
			FileInputStream fis = null;
			ObjectInputStream ois = null;
			try {
				fis = new FileInputStream(file);
				ois = new ObjectInputStream(fis);
				// Unchecked cast; a stored object of another type fails only later, when its
				// entries are used.
				Hashtable<String, Hashtable<String, String>> tableReadFromFile = (Hashtable<String, Hashtable<String, String>>) ois.readObject();
				return tableReadFromFile;
			} catch( FileNotFoundException e ) {
				JdsuLog.e(FileUtils.class.getSimpleName(), "Caught exception : ", e) ;
			} catch( StreamCorruptedException e ) {
				JdsuLog.e(FileUtils.class.getSimpleName(), "Caught exception : ", e) ;
			} catch( IOException e ) {
				JdsuLog.e(FileUtils.class.getSimpleName(), "Caught exception : ", e) ;
			} catch( ClassNotFoundException e ) {
				JdsuLog.e(FileUtils.class.getSimpleName(), "Caught exception : ", e) ;
			} finally {
				// Closing the object stream also closes the file stream it wraps.
				if ( ois != null) {
					try {
						ois.close() ;
					} catch ( IOException e) {
						JdsuLog.e(FileUtils.class.getSimpleName(), "Caught exception : ", e) ;
					}
				}
			}
		}
		// Null means either no saved file or a read failure; callers cannot tell the two apart.
		return null;
    }
	
	@SuppressWarnings("resource")
	static public synchronized void saveAttemptsDictionary(Context context, Hashtable<String, Hashtable<String, String>> attemptsDict)
	{
		String filePath = context.getFilesDir().getAbsolutePath() + "/sctpsreport";
		File file = new File(filePath);
		// Creates sctpsreport on the first save.
		if (!file.exists())
			file.mkdirs();
		FileOutputStream fos = null;
		ObjectOutputStream oos = null;
		
		try {
			fos = new FileOutputStream(new File(file, "attempts.obj"));
			oos = new ObjectOutputStream(fos);
			// Serializes the whole table, replacing any earlier file; every key and value must be
			// serializable.
			oos.writeObject(attemptsDict);
			oos.flush();
		} catch( FileNotFoundException e ) {
			JdsuLog.e("FTP Client", "Caught exception : ", e);
		} catch( IOException e ) {
			JdsuLog.e("FTP Client", "Caught exception : ", e);
		} finally {
			if ( oos != null ) {
				try {
					oos.close();
				} catch( IOException e) {
					JdsuLog.e("FTP Client", "Caught exception : ", e);
				}
			}
		}
	}
	
	static public synchronized void clearAttemptsDictionary(Context context)
	{
		String filePath = context.getFilesDir().getAbsolutePath() + "/sctpsreport";
		File file = new File(filePath, "attempts.obj");
		// After this, getAttemptsDictionary returns null until the next save.
		if (file.exists())
			file.delete();
	}
}
