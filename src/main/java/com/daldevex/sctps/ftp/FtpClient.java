package com.daldevex.sctps.ftp;

import com.daldevex.sctps.utils.FileUtils;
import com.daldevex.sctps.utils.JdsuLog;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.StringTokenizer;

import org.apache.commons.net.ftp.FTP;
import org.apache.commons.net.ftp.FTPClient;
import org.apache.commons.net.ftp.FTPFile;
import org.apache.commons.net.ftp.FTPReply;

/**
 * FTP Client framework to download/upload files/folders
 */
public class FtpClient 
{
	/** FTP Client Instance*/
	public FTPClient mFTPClient = null;

	/** Operation types*/
	public static final byte OPERATION_FILE_UPLOAD 		= 0x01;
	public static final byte OPERATION_FILE_DOWNLOAD   	= 0x02;

	/** FTP Server credentials*/
	String mHost = null;
	String mPassword = null;
	String mUsername = null;

	/** FTP Port number*/
	int mPort = -999;

	/** Listener to give callbacks*/
	FTPClientListener mFTPClientListener= null;

	/** Download Status*/
	boolean mDownloadRetStatus = false;

	private static int DEFAULT_PORT = 21;

	/** Indicator of connection status*/
	static boolean mIsConnected = false;

	/** Initial parameters for FTP client*/
	public void initialize(String host, String username, String password)
	{
		// Clears the shared flag so the next transfer has to call connect() again.
		FtpClient.mIsConnected = false;
		this.mHost = host;
		this.mUsername = username;
		this.mPassword = password;
	}

	/** Interface to set ftp client listener*/
	public void setListener(FTPClientListener ftpClientListener)
	{
		this.mFTPClientListener = ftpClientListener;
	}

	/** FTP connection method*/
	public boolean connect()
	{
		/** Connect to FTP Server*/

		/** Check for valid host/username/pwd */
		if (this.mHost != null && !this.mHost.isEmpty() && 
				this.mUsername != null && !this.mUsername.isEmpty() && 
				this.mPassword != null && !this.mPassword.isEmpty()) 
		{
			// Any value of zero or below, including the initial -999, means no port was set, and
			// 21 is used instead.
			if (this.mPort <= 0) 
			{
				this.mPort = DEFAULT_PORT;	
			}

			/** Log host*/
			JdsuLog.i("FTP Client", "\t==> Connecting to Host : " + this.mHost);

			try 
			{
				/** Initialize new instance of FTP Client*/
				if(mFTPClient == null)
				{
					mFTPClient = new FTPClient();
				}

				/** Connect FTP Client*/
				this.mFTPClient.connect(this.mHost);

				JdsuLog.i("FTP Client", "\t\t==> CONNECTED");

				/** Check reply Code*/
				if (FTPReply.isPositiveCompletion(mFTPClient.getReplyCode())) 
				{
					/** Log in to FTP Server*/
					if (!this.mFTPClient.login(this.mUsername, this.mPassword))
					{
						JdsuLog.e("FTP Client", "could not log in to host");
						this.mFTPClient.disconnect();
						return false;
					}

					JdsuLog.i("FTP Client", "\t\t==> LOGGED IN to server");

					/** Set the File Transfer Mode*/
					this.mFTPClient.setFileType(FTP.BINARY_FILE_TYPE);

					/** Set the Local Passive Mode*/
					this.mFTPClient.enterLocalPassiveMode();

					FtpClient.mIsConnected = true;
				}
				else 
				{
					/** Connection to FTP Server not Established*/
					JdsuLog.e("FTP Client", "could not connect to host");

					/** Disconnect to FTP*/
					this.mFTPClient.disconnect();

					// A non-positive reply right after connect means the server refused the
					// session; the socket is closed before returning.
					return false;
				}
			}
			catch (Exception e) 
			{
				JdsuLog.e("FTP Client", "Error: could not connect to host");
				JdsuLog.dumpException(e);

				return false;
			}			
		}
		else
		{
			JdsuLog.i("FTP Client", "Incorret FTP configuration");

			/** Connection to FTP not established*/
			return false;
		}
		// Reached only when the greeting reply was positive.
		return true;
	}

	/**
	 * Method to download file from FTP server
	 * @param srcFilePath - Path of file on FTP server location
	 * @param desFilePath - Path of file on local
	 */
	public void download(String srcFilePath, String desFilePath)
	{
		final String ftpSrcFilePath = srcFilePath;
		final String ftpDesFilePath = desFilePath;

		/** Intialise Return Status*/
		mDownloadRetStatus = false;	

		JdsuLog.i("FTP Client", "\t\t->FTP D/L Source : " + ftpSrcFilePath + " Destination : " + ftpDesFilePath);

		// The transfer runs on its own thread and returns at once; the result only arrives through
		// the listener. mDownloadRetStatus is shared, so two overlapping downloads overwrite each
		// other's status.
		new Thread()
		{
			@Override
			public void run()	
			{
				try 
				{
					/** Without a connection the download ends with a failed callback*/
					if((!mIsConnected || mFTPClient == null) && !connect())
					{
						// The listener is told of the failed connection before the thread ends.
						if(mFTPClientListener != null)
						{
							mFTPClientListener.onDownloadComplete(false);
						}
						return;
					}

					/** Get the destination file copy folder*/
					File file =  new File(ftpDesFilePath).getAbsoluteFile().getParentFile();

					/** Check whether the destination folder exists*/
					if(!file.exists())
					{
						JdsuLog.i("FTP Client", "Destination directory doesn't exist, Creating...");

						/** Create folder if the path doesn't exist*/
						mDownloadRetStatus = file.mkdirs();

						/** Check Status*/
						if(!mDownloadRetStatus)
						{
							JdsuLog.i("FTP Client", "Abort download, unable to create directory");

							/** Notify Callback*/
							if(mFTPClientListener != null)
							{
								mFTPClientListener.onDownloadComplete(mDownloadRetStatus);
							}
							else
							{
								JdsuLog.e("FTP Client", "FTP Callback couldnt be called");
							}

							/** Return FTP Status*/
							return;
						}
					}

					JdsuLog.i("FTP Client", "\t\t->Downloading file");

					BufferedOutputStream desFileStream = new BufferedOutputStream(new FileOutputStream(ftpDesFilePath));

					/** Retrieve the file from server*/
					mDownloadRetStatus = mFTPClient.retrieveFile(ftpSrcFilePath, desFileStream);

					/** Check Status*/
					if(mDownloadRetStatus)
					{
						JdsuLog.i("FTP Client", "\t\t->File DOWNLOADED Successfully");
					}
					else
					{
						JdsuLog.e("FTP Client", "\t\t->DOWNLOADING FAILED!");
					}

					/** Flush and Close FTP stream*/
					if(desFileStream != null)
					{
						desFileStream.flush();
						desFileStream.close();
					}
					JdsuLog.i("FTP Client", "\t->Connection Closed");
				} 
				catch (IOException ex) 
				{
					/** Initialise the status to False*/
					mDownloadRetStatus = false;

					JdsuLog.e("FTP Client", "Download FAILED");
					JdsuLog.dumpException(ex);

					/** Notify Callback*/
					if(mFTPClientListener != null)
					{
						mFTPClientListener.onDownloadComplete(mDownloadRetStatus);
					}
					else
					{
						JdsuLog.e("FTP Client", "FTP Callback couldnt be called");
					}
					return;
				}

				/** Notify Callback*/
				if(mFTPClientListener != null)
				{
					// The IOException branch and the mkdirs failure return early, so each
					// download reports once.
					mFTPClientListener.onDownloadComplete(mDownloadRetStatus);
				}
				else
				{
					JdsuLog.e("FTP Client", "FTP Callback couldnt be called");
				}	

			}
		}.start();

	}

	public boolean upload(String sourceFilePath, String destinationDirectory)
	{
		File sourceFile=new File(sourceFilePath);
		String sourceFileName=sourceFile.getName();
		return upload(sourceFilePath, sourceFileName, destinationDirectory);
	}

	/**
	 * Method to upload file to FTP server; the local file is deleted after a successful upload
	 * @param srcFilePath - Path of the local file
	 * @param desFileName - Name of the remote file.
	 * @param desDirectory - Path of the directory on the FTP server
	 * @return true on successful upload, false otherwise.
	 */
	public boolean upload(String srcFilePath, String desFileName, String desDirectory)
	{
		boolean mUploadStatus = false;
		String ftpSrcFilePath = srcFilePath;
		String ftpDesFileName = desFileName;
		String ftpDesDirectory = desDirectory;
		BufferedInputStream srcFileStream = null;

		JdsuLog.i("FTP Client", "Uploading.....");
		JdsuLog.i("FTP Client", "Source : " + ftpSrcFilePath +
				" Destination : " + ftpDesDirectory + "/" + ftpDesFileName);
		try 
		{
			/** Check for folder Existence*/
			if(!IsDirectoryExists(ftpDesDirectory))
			{
				/** Create Folder structure*/
				JdsuLog.i("FTP Client", "Directory doesn't exist, Creating..");
				mUploadStatus = createDirectory(ftpDesDirectory);

				/** Check Status*/
				if(!mUploadStatus)
				{
					JdsuLog.i("FTP Client", "Abort upload, unable to create directory");

					/** Return the status*/
					return mUploadStatus;
				}
			}

			mUploadStatus = false;

			/** Get the Source File Stream*/
			srcFileStream = new BufferedInputStream(new FileInputStream(ftpSrcFilePath));

			/** Upload the destination file*/
			mUploadStatus = mFTPClient.storeFile(ftpDesDirectory + "/" + ftpDesFileName, srcFileStream);

			JdsuLog.i("FTP Client", "\t__File Upload : " + mUploadStatus);

			/** Close the source file stream*/
			if(srcFileStream != null)
			{
				srcFileStream.close();
			}
		} 
		/** File not found exception*/
		catch (FileNotFoundException e1) 
		{
			JdsuLog.e("FTP Client", "FileNotFoundException ");
			JdsuLog.dumpException(e1);
		}
		/** On I/O Exception */
		catch (IOException e) 
		{
			JdsuLog.e("FTP Client", "Upload Failed!");
			JdsuLog.dumpException(e);
		}
		/** On other exception */
		catch (Exception e)
		{
			/** Initialise the status to False*/
			mUploadStatus = false;

			JdsuLog.e("FTP Client", "Upload Failed!");
			JdsuLog.dumpException(e);
		}
		// The local copy is removed only after storeFile reports success; on any failure the file
		// stays for a later retry.
		if(mUploadStatus){
			FileUtils.deleteFile(srcFilePath);
		}

		return mUploadStatus;
	}

	/**
	 * Method to create directories in FTP server
	 * @param directory - Path of directory on server
	 * @return Status of directory creation
	 */
	private boolean createDirectory(String directory) 
	{
		boolean ret = false;
		String ftpDirectoryPath = directory;

		JdsuLog.i("FTP Client", "Creating Directory, Path : " + ftpDirectoryPath);

		/** Validate the directory path */
		if(ftpDirectoryPath != null && ftpDirectoryPath.length() > 0)
		{
			/** Check for Existence of directory*/
			if(IsDirectoryExists(ftpDirectoryPath))
			{
				/** Log and update status*/
				JdsuLog.i("FTP Client", "Directory Already Exists, Path : " + ftpDirectoryPath);
				ret = true;
			}
			else
			{
				try 
				{
					/** Set the FTP Transfer mode*/
					mFTPClient.setFileType(FTP.ASCII_FILE_TYPE); 

					StringTokenizer directoryTokenizer = new StringTokenizer(ftpDirectoryPath, "/");

					/** Number of folders in Directory, just for check*/
					int noOfFolders = directoryTokenizer.countTokens();

					String pathName = "";
					String currentFolder = "";

					boolean result;
					int noOfFoldersCreated=0;
					int totalFolders = 0;

					/** Create Folders one by one*/
					while(directoryTokenizer.hasMoreElements())
					{
						currentFolder = (String) directoryTokenizer.nextElement();

						/** Check for Validity of folder*/
						if(currentFolder != null && currentFolder.length() != 0)
						{
							// Builds the path one level at a time, for example "a/b/c" checks "a",
							// then "a/b", then "a/b/c". A leading "/" is lost because the
							// tokenizer drops empty tokens.
							pathName = pathName + (pathName.equals("")? "": "/") + currentFolder;

							/** Check for Existence of File */
							if(!IsDirectoryExists(pathName))
							{
								result = mFTPClient.makeDirectory(pathName);

								/** Check Status*/
								if (!result)
								{
									JdsuLog.w("FTP Client", "Permission denied, can not create folder : %s"+ pathName);
								}
								else
								{
									noOfFoldersCreated++;
								}
							}
							else
							{
								/** Increment the count*/
								noOfFoldersCreated++;
							}

							totalFolders++;
						}
					}

					/** Return Status*/
					if(noOfFoldersCreated == totalFolders)
					{
						JdsuLog.e("FTP Client", "=>Directory created Successfully");
						ret = true;
					}
					else
					{
						JdsuLog.e("FTP Client", "Some of the folders cannot be created, Folders Created : Total Folders -> " + noOfFoldersCreated + " : " + totalFolders);
						ret = false;
					}

					mFTPClient.setFileType(FTP.BINARY_FILE_TYPE); 
				}
				catch(IOException e)
				{
					JdsuLog.e("FTP Client", "Failed to create directory!");
					JdsuLog.dumpException(e);
				}
			}
		}

		return ret;
	}


	/**
	 * Method to check whether the directory exists
	 * @param directory - Path of directory on server
	 * @return true if directory Exists, false otherwise
	 */
	private boolean IsDirectoryExists(String directory) 
	{
		String ftpDirectoryPath = directory;

		JdsuLog.i("FTP Client", "Checking for directories existence, Directory : " +  directory);

		boolean bIsDirExists = false;

		/** Check for validity of directory path */
		if(ftpDirectoryPath != null && ftpDirectoryPath.length() > 0)
		{
			String parentDirectory = "";
			String surfix = "";

			/** Parse the Directory Path and get the surfix and parent folder path*/		
			if(ftpDirectoryPath.contains("/"))
			{
				/** Remove the last character if it is "/"*/
				if(ftpDirectoryPath.endsWith("/"))
				{
					ftpDirectoryPath = ftpDirectoryPath.substring(0, ftpDirectoryPath.length() - 1);
				}

				/** Data before last slash*/
				parentDirectory = ftpDirectoryPath.substring(0, ftpDirectoryPath.lastIndexOf("/"));			

				/** Data after last slash*/
				surfix = ftpDirectoryPath.substring(ftpDirectoryPath.lastIndexOf("/")+1, ftpDirectoryPath.length());		
			}
			else
			{
				surfix = ftpDirectoryPath;
			}

			try 
			{
				FTPFile[] subFiles;

				if(parentDirectory.equals(""))
				{
					subFiles = mFTPClient.listFiles();
				}
				else
				{
					subFiles = mFTPClient.listFiles(parentDirectory);
				}

				for (FTPFile ftpFile : subFiles) 
				{
					/** Check for folder Existence*/
					if (ftpFile.isDirectory() && ftpFile.getName().equalsIgnoreCase(surfix)) 
					{	
						JdsuLog.i("FTP Client", "Directory Exists");
						bIsDirExists = true;
						break;
					}
				}
			} 
			catch (IOException e) 
			{
				JdsuLog.i("FTP Client", "Failed to check directories");
				JdsuLog.dumpException(e);
			}
		}

		return bIsDirExists;

	}

	public boolean disconnect()
	{
		boolean mDisconnectStatus = false;
		JdsuLog.i("FTP Client", "Disconnecting FTP.....");

		try 
		{
			/** Check the instance of FTP Client*/
			if (this.mFTPClient != null && this.mFTPClient.isConnected()) 
			{
				/** Log out from FTP*/
				this.mFTPClient.logout();

				/** Disconnect the FTP */
				this.mFTPClient.disconnect();
				
				// The client is dropped after logout, so the next connect() builds a fresh
				// FTPClient.
				this.mFTPClient = null;
				FtpClient.mIsConnected = false;
				
				mDisconnectStatus = true;
			}
			else
			{
				/** Disconnection status default value*/
				mDisconnectStatus = false;
			}
		} 
		catch (Exception e) 
		{
			JdsuLog.e("FTP Client", "Error while disconnecting FTP!");
			JdsuLog.dumpException("FTP Client", e);
		}

		return mDisconnectStatus;
	}

}
