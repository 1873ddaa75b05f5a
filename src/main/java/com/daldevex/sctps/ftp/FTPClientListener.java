package com.daldevex.sctps.ftp;

/**
 * Callbacks reporting the result of FTP transfers
 */
public interface FTPClientListener {

	/**
	 * Callback indicates that file downloading from FTP is complete
	 * @param ftpResult - true if file download successful
	 */
	void onDownloadComplete(boolean ftpResult);
	
	/**
	 * Callback indicates that file uploading to FTP is complete
	 * @param result - true if file upload successful
	 * @param scannedFileLocalPath - Local path of the file which is uploaded to FTP.
	 */
	void onUploadComplete(boolean result, String scannedFileLocalPath);
}
