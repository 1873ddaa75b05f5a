/*
 * Keeps a local job table in step with a remote job service. Public methods build argument maps,
 * wrap them with McsCommands into command text, and queue them on SchCommunicator under this
 * manager's caller ID, along with an object that comes back as userData. Responses arrive in
 * onResponseReceived, which dispatches on the command type to a handler that checks success,
 * changes the database through mAdaptor and sends local broadcasts so screens can refresh. Each
 * handler casts userData to the type its matching request method queued, so a request and its
 * handler must change together.
 */
package com.daldevex.sctps.jobs;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Pair;
import android.widget.Toast;

import com.dd.plist.BinaryPropertyListWriter;
import com.dd.plist.NSDictionary;
import com.dd.plist.NSObject;
import com.daldevex.sctps.SctpsApplication;
import com.daldevex.sctps.communication.SchCommunicator;
import com.daldevex.sctps.database.JobData;
import com.daldevex.sctps.database.JobDataDbAdaptor;
import com.daldevex.sctps.schutils.McsCommands;
import com.daldevex.sctps.schutils.SchCallerID;
import com.daldevex.sctps.schutils.SchResponseListener;
import com.daldevex.sctps.schutils.SchResponseParser;
import com.daldevex.sctps.utils.FileUtils;
import com.daldevex.sctps.utils.InternalSettings;
import com.daldevex.sctps.utils.JdsuLog;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class SchJobManager implements SchResponseListener
{
	
	private static final String	TAG	= SchJobManager.class.getSimpleName();
	/**
	 * Shared by the response handlers, each of which opens it before a change and closes it
	 * afterwards.
	 */
	JobDataDbAdaptor			mAdaptor;

	/**
	 * Argument names used in the maps passed to McsCommands.getCommandWithXmlHeaderFooter.
	 */
	public static final String	KEY_BAN			= "ban";
	public static final String	KEY_TICKET		= "ticket";
	public static final String	KEY_UUID		= "uuid";
	public static final String	KEY_ACTIVE		= "active";

	/**
	 * Local broadcast actions with no extras: one is sent after any change to the job table, the
	 * other after an export reply.
	 */
	public static final String	ACTION_JOB_LIST_UPDATE			= "job_list_update";
	public static final String	ACTION_EXPORT_JOB_LIST_UPDATE	= "export_job_list_update";
	private static final String	EXPORT_FILE_EXTENSION			= ".xml";
	
	/**
	 * Sent after a GET_JOB reply with a boolean write status plus the job's BAN and ticket, so
	 * receivers can tell which job the status belongs to.
	 */
	public static final String ACTION_WRITE_JOB_UPDATE = "action_write_job_update";
	public static final String EXTRA_WRITE_JOB_STATUS_KEY = "action_write_job_status";
	public static final String EXTRA_WRITE_JOB_ID_KEY = "action_write_job_id";
	public static final String EXTRA_WRITE_JOB_TICKET_KEY = "extra_write_job_ticket_key";

	private Context mContext;

	/**
	 * Registering under SCH_JOB_MANAGER_ID is what makes responses to the commands queued below
	 * reach onResponseReceived.
	 */
	private SchJobManager(Context context)
	{
		mContext = context;
		mAdaptor = new JobDataDbAdaptor(mContext);
		SchCommunicator.getInstance().registerListener(this, SchCallerID.SCH_JOB_MANAGER_ID);
	}

	private static SchJobManager INSTANCE;

	/**
	 * Lazy singleton: only the context from the first call is kept, and later contexts are
	 * ignored.
	 */
	public static SchJobManager getInstance(Context context)
	{
		if (INSTANCE == null)
		{
			INSTANCE = new SchJobManager(context);
		}
		return INSTANCE;
	}

	/**
	 * Sends no arguments; onReceiveJobList handles the reply by replacing the whole local table.
	 */
	public void fetchJobList()
	{
		Map<String, String> commandArgs = null;
		String jobListCommand = McsCommands.getCommandWithXmlHeaderFooter(McsCommands.JOB_LIST_MCS_COMMAND, commandArgs);
		SchCommunicator.getInstance().queueCommand(McsCommands.JOB_LIST_MCS_COMMAND, jobListCommand,
				SchCallerID.SCH_JOB_MANAGER_ID);
	}

	/**
	 * The job object itself is queued as user data so the add handler can activate it and insert
	 * that same object with the server's time.
	 */
	public void addNewJob(JobData job)
	{
		Map<String, String> commandArgsHashMap = new HashMap<String, String>();

		commandArgsHashMap.put(KEY_BAN, job.mBan + "");
		commandArgsHashMap.put(KEY_TICKET, job.mTicket);
		commandArgsHashMap.put(KEY_UUID, job.mUuid);

		String command = McsCommands.getCommandWithXmlHeaderFooter(McsCommands.ADD_JOB_MCS_COMMAND, commandArgsHashMap);

		SchCommunicator.getInstance().queueCommand(McsCommands.ADD_JOB_MCS_COMMAND, command, SchCallerID.SCH_JOB_MANAGER_ID, job);
	}

	/**
	 * Sends both old and new BAN and ticket; the pair is queued so the handler can update the row
	 * found by the old BAN even when the BAN changes.
	 */
	public void editJob(JobData oldJob, JobData newJob)
	{
		Map<String, String> commandArgsHashMap = new HashMap<String, String>();

		commandArgsHashMap.put("newban", newJob.mBan + "");
		commandArgsHashMap.put("newticket", newJob.mTicket);
		commandArgsHashMap.put("oldban", oldJob.mBan + "");
		commandArgsHashMap.put("oldticket", oldJob.mTicket);
		commandArgsHashMap.put(KEY_UUID, newJob.mUuid);

		String command = McsCommands.getCommandWithXmlHeaderFooter(McsCommands.EDIT_JOB_MCS_COMMAND, commandArgsHashMap);

		Pair<JobData, JobData> jobPair = new Pair<JobData, JobData>(oldJob, newJob);
		SchCommunicator.getInstance().queueCommand(McsCommands.EDIT_JOB_MCS_COMMAND, command, SchCallerID.SCH_JOB_MANAGER_ID,
				jobPair);
	}

	/**
	 * Queues one command per job with its BAN as user data; an empty list queues nothing.
	 */
	public void deleteJob(List<JobData> jobs)
	{
		for (JobData job : jobs)
		{
			Map<String, String> commandArgsHashMap = new HashMap<String, String>();

			commandArgsHashMap.put(KEY_BAN, job.mBan + "");
			commandArgsHashMap.put(KEY_TICKET, job.mTicket);
			// One command per job
			String jobListCommand = McsCommands.getCommandWithXmlHeaderFooter(McsCommands.DELETE_JOB_MCS_COMMAND,
					commandArgsHashMap);
			SchCommunicator.getInstance().queueCommand(McsCommands.DELETE_JOB_MCS_COMMAND, jobListCommand,
					SchCallerID.SCH_JOB_MANAGER_ID, job.mBan);
		}
	}

	/**
	 * Looks up the local row by BAN so the export handler gets the ticket and uuid it needs to
	 * name the export file.
	 */
	public void exportJob(String ban, String ticket)
	{
		Map<String, String> commandArgsHashMap = new HashMap<String, String>();

		commandArgsHashMap.put(KEY_BAN, ban + "");
		commandArgsHashMap.put(KEY_TICKET, ticket);
		String jobListCommand = McsCommands.getCommandWithXmlHeaderFooter(McsCommands.MARK_JOB_EXPORTED_MCS_COMMAND, commandArgsHashMap);

		JobDataDbAdaptor jobDataDbAdaptor = new JobDataDbAdaptor(mContext);
		jobDataDbAdaptor.open();
		String condition = "ban = '" + sqlEscape(ban) + "'";
		JobData jobData = jobDataDbAdaptor.getData(condition);
		SchCommunicator
				.getInstance()
				.queueCommand(McsCommands.MARK_JOB_EXPORTED_MCS_COMMAND, jobListCommand, SchCallerID.SCH_JOB_MANAGER_ID,
						jobData);
	}

	/**
	 * Queued only with the BAN, because the activate handler needs no more than that to flip the
	 * active flags.
	 */
	public void activateJob(JobData job)
	{
		Map<String, String> commandArgsHashMap = new HashMap<String, String>();

		commandArgsHashMap.put(KEY_BAN, job.mBan + "");
		commandArgsHashMap.put(KEY_TICKET, job.mTicket);

		String command = McsCommands.getCommandWithXmlHeaderFooter(McsCommands.ACTIVATE_JOB_MCS_COMMAND, commandArgsHashMap);

		SchCommunicator.getInstance().queueCommand(McsCommands.ACTIVATE_JOB_MCS_COMMAND, command, SchCallerID.SCH_JOB_MANAGER_ID,
				job.mBan);
	}

	@Override
	public void onResponseReceived(int commandType, String response)
	{
		// Delegates with null user data, so handlers that need user data cannot use it on this
		// path.
		onResponseReceived(commandType, response, null);
	}

	/**
	 * A null or empty response leaves the table untouched; otherwise all rows are deleted before
	 * the parsed jobs are inserted, so the table mirrors the server list, and a broadcast follows
	 * whether or not the list has jobs.
	 */
	private void onReceiveJobList(String response)
	{
		if (null != response && response.length() > 0)
		{
			List<JobData> jobList = SchResponseParser.parseJobListResponse(response);
			mAdaptor.open();
			// delete(null) targets every row; a negative result is only logged, and inserting
			// continues.
			long rowId = mAdaptor.delete(null);
			if (rowId < 0)
				JdsuLog.i("Application Initializer", "Deleting jobs failed in db");
			else
				JdsuLog.i("Application Initializer", "Deleted all jobs in db");

			if (jobList != null && jobList.size() > 0)
			{
				JdsuLog.i("Application Initializer", "Saving jobs in db");

				for (JobData job : jobList)
				{
					rowId = mAdaptor.insert(job);
					if (rowId >= 0)
					{
						JdsuLog.e("Application Initializer", "Job saved : " + job.mBan);
					}
					else
					{
						JdsuLog.e("Application Initializer", "Failed to save job : " + job.mBan);
					}
				}
				notifyJobListChanged();
			}
			else
			{
				JdsuLog.i("Application Initializer", "No jobs exist!");
				notifyJobListChanged();
			}
			mAdaptor.close();
		}
	}

	/**
	 * A non-null time from parseNewJobResponse means success, and a null time shows a toast
	 * instead. activateJob is queued before the time is parsed, so a time that fails to parse as
	 * yyyy-MM-dd HH:mm:ss still leaves the activation queued, while the generic catch skips the
	 * insert.
	 */
	private void onReceiveAddJobResponse(String response, Object userData)
	{
		if (null != response && response.length() > 0)
		{
			try
			{
				JobData job = (JobData) userData;
				String datetime = SchResponseParser.parseNewJobResponse(response);
				if (null != datetime)
				{
					JdsuLog.i(TAG, "SCH response : job added");
					activateJob(job);
					SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
					job.mModifiedDate = dateFormat.parse(datetime);
					mAdaptor.open();
					long rowId = mAdaptor.insert(job);
					if (rowId >= 0)
					{
						JdsuLog.i(TAG, "Job saved in DB");
					}
					mAdaptor.close();
					notifyJobListChanged();
				}
				else
				{
					SctpsApplication.showToast("Add job request failed for circuit ID " + job.mBan,
							Toast.LENGTH_SHORT);
				}
			}
			catch (StringIndexOutOfBoundsException e1)
			{
				e1.printStackTrace();
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
		}
	}

	/**
	 * The update is keyed on the old BAN: editing BAN 100 to 200 finds the row with BAN 100 and
	 * writes the new values, including the server's time, into it.
	 */
	private void onReceiveEditJobResponse(String response, Object userData)
	{
		if (null != response && response.length() > 0)
		{
			try
			{
				Pair<JobData, JobData> jobPair = (Pair<JobData, JobData>) userData;
				String datetime = SchResponseParser.parseNewJobResponse(response);
				if (null != datetime)
				{
					JdsuLog.i(TAG, "SCH response : job updated");
					SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
					jobPair.second.mModifiedDate = dateFormat.parse(datetime);

					mAdaptor.open();
					long rowId = mAdaptor.update(jobPair.second, jobPair.first.mBan);
					if (rowId >= 0)
					{
						JdsuLog.i(TAG, "Job updated in DB");
					}
					mAdaptor.close();
					notifyJobListChanged();
				}
				else
				{
					SctpsApplication
							.showToast("Edit job request failed for circuit ID " + jobPair.first.mBan,
									Toast.LENGTH_SHORT);
				}
			}
			catch (StringIndexOutOfBoundsException e1)
			{
				e1.printStackTrace();
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
		}
	}

	/**
	 * The local row is removed only after the server confirms; a refusal leaves it in place and
	 * shows a toast.
	 */
	private void onReceiveDeleteJobResponse(String response, Object userdata)
	{
		if (null != response && response.length() > 0)
		{
			try
			{
				String ban = (String) userdata;
				boolean deleted = SchResponseParser.parseDelete_ExportJobResponse(response);
				if (deleted)
				{
					JdsuLog.i(TAG, "SCH response : job deleted");
					mAdaptor.open();
					long rowId = mAdaptor.delete("ban='" + sqlEscape(ban) + "'");
					if (rowId >= 0)
					{
						JdsuLog.i(TAG, "Job deleted from DB");
					}
					mAdaptor.close();
					notifyJobListChanged();
				}
				else
				{
					SctpsApplication.showToast("Unable to process delete request for circuit ID " + ban,
							Toast.LENGTH_SHORT);
				}
			}
			catch (StringIndexOutOfBoundsException e1)
			{
				e1.printStackTrace();
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
		}
	}

	/**
	 * On success the row's exported flag is set to 1. On refusal the local export file is deleted
	 * instead, named BAN_ticket_uuid.xml in the app files directory, for example 123_T1_u9.xml.
	 * The export broadcast is sent in both cases.
	 */
	private void onReceiveExportJobResponse(String response, Object userdata)
	{
		if (null != response && response.length() > 0)
		{
			try
			{
				JobData job = (JobData) userdata;
				boolean exported = SchResponseParser.parseDelete_ExportJobResponse(response);
				if (exported)
				{
					JdsuLog.i(TAG, "SCH response : job exported");
					mAdaptor.open();
					String updateStr = "update job set exported = 1 where ban='" + sqlEscape(job.mBan) + "'";
					boolean bSuccess = mAdaptor.execRawQuery(updateStr);
					if (bSuccess)
					{
						JdsuLog.i(TAG, "Job marked as exported in DB");
					}
					mAdaptor.close();
					notifyJobListChanged();
				}
				else
				{
					SctpsApplication.showToast("Unable to export job " + job.mBan, Toast.LENGTH_SHORT);
					String exportFilePath = job.mBan + "_" + job.mTicket + "_" + job.mUuid + EXPORT_FILE_EXTENSION;
					FileUtils.deleteFile(mContext.getFilesDir().getAbsolutePath() + "/" + exportFilePath);
				}
				Intent exportIntent = new Intent(ACTION_EXPORT_JOB_LIST_UPDATE);
				LocalBroadcastManager.getInstance(mContext).sendBroadcast(exportIntent);
			}
			catch (StringIndexOutOfBoundsException e1)
			{
				e1.printStackTrace();
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
		}
	}

	/**
	 * After success the active flag is cleared on every row, then set only on rows with this BAN.
	 * If clearing fails, the second update is not run.
	 */
	private void onReceiveActivateJobResponse(String response, Object userdata)
	{
		if (null != response && response.length() > 0)
		{
			try
			{
				String ban = (String) userdata;
				boolean activated = SchResponseParser.parseResponseSuccess(response);
				if (activated)
				{
					JdsuLog.i(TAG, "SCH response : job activated");
					mAdaptor.open();
					String updateStr = "update job set active = 0 where active = 1";
					boolean bSuccess = mAdaptor.execRawQuery(updateStr);
					if (bSuccess)
					{
						updateStr = "update job set active = 1 where ban='" + sqlEscape(ban) + "'";
						bSuccess = mAdaptor.execRawQuery(updateStr);
						if (bSuccess)
						{
							JdsuLog.i(TAG, "Job marked as active in DB");
						}
					}
					mAdaptor.close();
					notifyJobListChanged();
				}
				else
				{
					SctpsApplication.showToast("Unable to activate circuit ID : " + ban, Toast.LENGTH_SHORT);
				}
			}
			catch (StringIndexOutOfBoundsException e1)
			{
				e1.printStackTrace();
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
		}

	}

	@Override
	public void onResponseReceived(int commandType, String response, Object userData)
	{
		// Command types not listed fall through to default and are ignored.
		switch (commandType)
		{
			case McsCommands.ADD_JOB_MCS_COMMAND:
				onReceiveAddJobResponse(response, userData);
				break;

			case McsCommands.EDIT_JOB_MCS_COMMAND:
				onReceiveEditJobResponse(response, userData);
				break;

			case McsCommands.DELETE_JOB_MCS_COMMAND:
				onReceiveDeleteJobResponse(response, userData);
				break;

			case McsCommands.MARK_JOB_EXPORTED_MCS_COMMAND:
				onReceiveExportJobResponse(response, userData);
				break;

			case McsCommands.JOB_LIST_MCS_COMMAND:
				onReceiveJobList(response);
				break;

			case McsCommands.ACTIVATE_JOB_MCS_COMMAND:
				onReceiveActivateJobResponse(response, userData);
				break;
			case McsCommands.GET_JOB_MCS_COMMAND:
				// Cast here because fetchData queues the JobData itself.
				onReceiveGetJobResponse(response, (JobData)userData);
				break;
			default:
				break;
		}
	}

	/**
	 * Wipes the local table without sending any command to the server, then broadcasts so screens
	 * show the empty list.
	 */
	public void clearJobs()
	{
		JobDataDbAdaptor jobAdapter = new JobDataDbAdaptor(mContext);
		jobAdapter.open();
		jobAdapter.delete(null);
		notifyJobListChanged();
	}

	public void notifyJobListChanged()
	{
		Intent intent = new Intent(ACTION_JOB_LIST_UPDATE);
		LocalBroadcastManager.getInstance(mContext).sendBroadcast(intent);
	}

	/**
	 * Timeouts are only logged: nothing is retried and no broadcast is sent, so screens waiting on
	 * a reply are not told.
	 */
	@Override
	public void onResponseTimeout(int commandType, String response, Object userData)
	{
		JdsuLog.i(TAG, "Received timeout for command " + commandType);
	}

	@Override
	public void onResponseTimeout(int commandType, String response)
	{
	}
	
	/**
	 * Takes reply → data from the parsed response, serializes it to binary plist bytes, cuts out
	 * the job XML with parseData and writes it to the job's export file. isWrite stays false
	 * unless writeFile succeeds, and the finally block always broadcasts the status with the BAN
	 * and ticket, even when an exception leaves the method.
	 */
	private void onReceiveGetJobResponse(String response, JobData job)
	{
		boolean isWrite = false;
		try
		{
			
			Map<String, NSObject> parsedHashMap = null;
			
			// A parse failure leaves the map null and reports the write as failed
			try{
				parsedHashMap = SchResponseParser.getHashMap(response);
			} catch(StringIndexOutOfBoundsException sioobe){
			}
			catch(Exception e){
			}

			// A null or empty map, a missing reply or missing data each skip the write, leaving
			// the status false.
			if(parsedHashMap != null && parsedHashMap.size()>0){
				
				
				NSDictionary reply = (NSDictionary)parsedHashMap.get("reply");
				
				if(reply != null){
					
					NSObject data = reply.get("data");
					
					if(data != null){
						
						try
						{
							// The job XML is found by text search inside the binary plist bytes,
							// and new String decodes them with the platform default charset.
							byte[] byteArray = BinaryPropertyListWriter.writeToArray(data);
							
							String dataStr = new String(byteArray);
							
							String dataStr1 = parseData(dataStr); 
							
							String fileName = job.mBan + "_" + job.mTicket + "_" + job.mUuid + EXPORT_FILE_EXTENSION;
					
							isWrite = FileUtils.writeFile(fileName, dataStr1, mContext);
							
						} 
						catch (IOException e2)
						{
							isWrite = false;
						}
						
						
					}
				}
				
			
			}
		} finally{
			Intent exportIntent = new Intent(ACTION_WRITE_JOB_UPDATE);
			Bundle bundle = new Bundle();
			bundle.putBoolean(EXTRA_WRITE_JOB_STATUS_KEY, isWrite);
			bundle.putString(EXTRA_WRITE_JOB_ID_KEY, job.mBan);
			bundle.putString(EXTRA_WRITE_JOB_TICKET_KEY, job.mTicket);
			exportIntent.putExtras(bundle);	
			LocalBroadcastManager.getInstance(mContext).sendBroadcast(exportIntent);
			
		}
	}
	
	/**
	 * Returns text from the first "<?xml" through the end of the first "</job>", or null when
	 * either marker is missing. For "ab<?xml?><job>x</job>cd", startIndex is 2 and endIndex is 15
	 * + 6 = 21, which gives "<?xml?><job>x</job>". If "</job>" appears before "<?xml", substring
	 * throws StringIndexOutOfBoundsException.
	 */
	private String parseData(String dataStr)
	{
		String retString = null;
		
		if(dataStr != null && dataStr.length()>0){
			
			String startStr = "<?xml";
			String endStr = "</job>";
			
			if(dataStr.contains(startStr) && dataStr.contains(endStr)){
				
				int startIndex = dataStr.indexOf(startStr);
				int endIndex = dataStr.indexOf(endStr)+endStr.length();
				
				retString = dataStr.substring(startIndex, endIndex);
			}
		}
		return retString;
	}

	@SuppressWarnings("unused")
	private boolean writeToFile(JobData job, String dataStr)
	{
		String fileName = job.mBan + "_" + job.mTicket + "_" + job.mUuid + EXPORT_FILE_EXTENSION;
		String jobBody = 	"\tticket=\"" + job.mTicket + "\"\n" +
							"\tcircuit=\"" + job.mBan + "\"\n" +
							"\ttechid=\"" + job.mUuid + "\">\n";
		String content = getJobHeader(job.mModifiedDate) + jobBody + getJobFooter(dataStr);
		boolean ret = FileUtils.writeFile(fileName, content, mContext);
		return ret;
	}
	
	private String getJobHeader(Date modifiedDate)
	{
		String format = "yyyy-MM-dd_HH:mm:ss";
		SimpleDateFormat sdf = new SimpleDateFormat(format, Locale.getDefault());
		String dateStr = sdf.format(modifiedDate);
		String ret =	"<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n" + 
						"<job xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\" " +
						"xsi:noNamespaceSchemaLocation=\"SmartclassTPSSchema.xml\" " +
						"dateTime=\"" + dateStr + "\"\n";
		return ret;
	}
	
	private String getJobFooter(String dataStr)
	{
		String ret =	"\t<meter>\n" +
						"\t\t<serialNo>" + InternalSettings.mSerialNumber + "</serialNo>\n" +
						"\t\t<version>" + InternalSettings.mVersion + "</version>\n" +
						"\t\t<model>" + InternalSettings.mModel + "</model>\n" +
						"\t</meter>\n";
		if(dataStr != null && dataStr.length()>0){
			ret += dataStr + "\n";
		}
		return ret + "</job>\n";
	}

	/**
	 * The JobData is queued as user data so onReceiveGetJobResponse can build the file name and
	 * fill the broadcast extras from it.
	 */
	public void fetchData(JobData job)
	{
		Map<String, String> commandArgsHashMap = new HashMap<String, String>();

		commandArgsHashMap.put(KEY_BAN, job.mBan + "");
		commandArgsHashMap.put(KEY_TICKET, job.mTicket);
		String command = McsCommands.getCommandWithXmlHeaderFooter(McsCommands.GET_JOB_MCS_COMMAND,
				commandArgsHashMap);
		SchCommunicator.getInstance().queueCommand(McsCommands.GET_JOB_MCS_COMMAND, command, SchCallerID.SCH_JOB_MANAGER_ID,
				job);
	}

	// Doubles single quotes so a value can sit inside a quoted SQL literal
	private static String sqlEscape(String value)
	{
		// Null passes through unchanged, so callers get null back rather than an exception.
		return value == null ? null : value.replace("'", "''");
	}

}
