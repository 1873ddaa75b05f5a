/*
 * Uploads each locally stored job file to the configured FTP server from a background
 * IntentService, using FtpClient to connect, upload each file (deleting the local copy on success)
 * and then disconnect. Entries 0 to 3 of the configuration are host, username, password and remote
 * directory. A local broadcast after each successful upload lets listeners refresh the job list,
 * and a toast reports when nothing was uploaded or the server could not be reached.
 */
package com.daldevex.sctps.ftp;

import android.app.IntentService;
import android.content.Intent;
import android.content.SharedPreferences;
import android.support.v4.content.LocalBroadcastManager;
import android.widget.Toast;

import com.daldevex.sctps.SctpsApplication;
import com.daldevex.sctps.utils.FileUtils;
import com.daldevex.sctps.utils.InternalSettings;
import com.daldevex.sctps.utils.JdsuLog;

import java.io.File;
import java.util.ArrayList;

public class JobUploader extends IntentService {
	public JobUploader() {
		super("JobUploader");
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		FtpClient mFtpClient	= new FtpClient();
		String ftpConfigaration[]=InternalSettings.getFTPServerConfigration();
		// Only the host entry is checked; when it is null all four entries are read from
		// preferences with empty-string defaults, and connect() rejects an empty host as an
		// incorrect configuration.
		if(ftpConfigaration[0]==null){
			SharedPreferences FTPsettings= getSharedPreferences("FTPsettings", 0);
			ftpConfigaration[0]= FTPsettings.getString("FtpServer", "");
			ftpConfigaration[1]= FTPsettings.getString("FtpUsername", "");
			ftpConfigaration[2]= FTPsettings.getString("FtpPassword", "");
			ftpConfigaration[3]= FTPsettings.getString("FtpPath", "");
		}
		//Initialize ftp configuration
		mFtpClient.initialize(ftpConfigaration[0],ftpConfigaration[1],ftpConfigaration[2]);
		ArrayList<String> arrList=new ArrayList<String>();
		File fileDirectory =getApplicationContext().getFilesDir();
		String AbsolutePath = fileDirectory.getAbsolutePath();        
		arrList =FileUtils.getStroredFiles(getApplicationContext());
		//Check for jobs
		if(arrList.size() > 0){
			JdsuLog.i("FTP Client", "\tSCTPS will upload "+ arrList.size() + "Job file(s)");
			//Establish Connection to server
			if(mFtpClient.connect()){
				int fileCount = 0;
				//Transfer jobs One By One
				for (int index=0; index<arrList.size(); index++){
					String sourceFileAbsolutePath=AbsolutePath+"/"+arrList.get(index);
					// upload creates the remote directory if it is missing, so a file that fails
					// stays on the device for the next run.
					boolean status = mFtpClient.upload(sourceFileAbsolutePath,ftpConfigaration[3]);

					if(status){
						JdsuLog.i("FTP Client", "\tJob "+sourceFileAbsolutePath +" exported Successfully");
						//Send broadcast to Job list activity to update job list
						Intent notifyIntent = new Intent("export_job_list_update");
						LocalBroadcastManager.getInstance(getBaseContext()).sendBroadcast(notifyIntent);
						fileCount++;
					}else{
						JdsuLog.i("FTP Client", "\tExport failed : "+sourceFileAbsolutePath);
					}
				}
				// A toast appears only when no file uploaded; partial failures are only logged.
				if(fileCount>0){
					JdsuLog.i("FTP Client", "\t" +fileCount+ " files uploaded successfully!");													

				}else{
					SctpsApplication.showToast("Export Failed..", Toast.LENGTH_SHORT);

				}
				mFtpClient.disconnect();
			}else{
				JdsuLog.i("FTP Client", "\tCould not connect to FTP server");
				SctpsApplication.showToast("FTP server unreachable", Toast.LENGTH_SHORT);
			}

		}else{
			JdsuLog.i("FTP Client", "\tNo jobs found to upload");
		}

	}

	public void showToast(String message) {
	}

}
