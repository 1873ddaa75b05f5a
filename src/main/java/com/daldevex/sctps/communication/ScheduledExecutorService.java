/*
 * The poll runnable and every reply and timeout callback run on mPollHandler, so mPending and
 * mMisses are only read and changed on the thread that created the service. The connection state
 * is kept in InternalSettings, and every change made here goes through setConnectionState. That
 * method passes the change to a local broadcast, to the main screen handler and to the static list
 * of registered handlers. onCreate registers the reply listener before the first poll is posted,
 * and onDestroy stops polling before it unregisters.
 */
package com.daldevex.sctps.communication;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.support.v4.content.LocalBroadcastManager;

import com.daldevex.sctps.schutils.McsCommands;
import com.daldevex.sctps.schutils.SchConstants;
import com.daldevex.sctps.schutils.SchResponseListener;
import com.daldevex.sctps.schutils.SchResponseParser;
import com.daldevex.sctps.utils.GuiConstants;
import com.daldevex.sctps.utils.InternalSettings;
import com.daldevex.sctps.utils.JdsuLog;
import com.daldevex.sctps.utils.LocalBroadcast;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Polls the instrument's battery and LED status over MCS (caller 5) while connected, and hands
 * the results to the registered screens. A poll still unanswered at the next one marks the link
 * as poor (state 2) until a reply comes again, and as lost (state 0) after LOST_AFTER such
 * polls. Stops on the local "STOP_SCHEDULER" broadcast.
 */
public class ScheduledExecutorService extends Service implements SchResponseListener {

	/**
	 * Sent with each queued command and used to register the listener, so the replies to these
	 * commands come back to this service.
	 */
	public static final int CALLER_ID = 5;
	public static final long POLL_PERIOD_MS = 3000;
	/**
	 * Counted in poll runs. With 2, the first run that finds replies still outstanding moves state
	 * 1 to 2, and the next one moves it to 0.
	 */
	public static final int LOST_AFTER = 2;

	/**
	 * Static, so every instance shares it. Each access synchronizes on the list itself.
	 */
	private static final List<Handler> sHandlers = new ArrayList<Handler>();

	/**
	 * Created with no looper, so it posts to the thread that constructs the service.
	 */
	private final Handler mPollHandler = new Handler();
	/**
	 * Commands of the current round that are neither answered nor timed out. It is set to 2 on
	 * each send and lowered by replies and timeouts. If both commands time out before the next
	 * run, the count is already 0 and no miss is counted.
	 */
	private int mPending;
	/**
	 * Consecutive runs that found replies outstanding. Any reply resets it to 0.
	 */
	private int mMisses;

	private final Runnable mPoll = new Runnable() {
		@Override
		public void run() {
			if (mPending > 0) {
				mMisses++;
				byte state = InternalSettings.getConnectionStateOnMainUi();
				// Lost is set only once the misses reach LOST_AFTER. Before that, only state 1
				// drops to 2.
				if (mMisses >= LOST_AFTER && state != 0) {
					setConnectionState((byte) 0);
				} else if (state == 1) {
					setConnectionState((byte) 2);
				}
			}
			// No commands are sent while the state is 0. The run still reschedules itself, so
			// polling resumes once the stored state becomes non-zero.
			if (InternalSettings.getConnectionStateOnMainUi() != 0) {
				// Overwrites whatever is left from the last round, which the check above has
				// already counted as a miss.
				mPending = 2;
				SchCommunicator.getInstance().queueCommand(McsCommands.BATTERY_STATUS_MCS_COMMAND,
						McsCommands.getCommandWithXmlHeaderFooter(McsCommands.BATTERY_STATUS_MCS_COMMAND, null),
						CALLER_ID);
				SchCommunicator.getInstance().queueCommand(McsCommands.QUERY_LED_STATUS_MCS_COMMAND,
						McsCommands.getCommandWithXmlHeaderFooter(McsCommands.QUERY_LED_STATUS_MCS_COMMAND, null),
						CALLER_ID);
			}
			// Re-posts itself every POLL_PERIOD_MS until onDestroy removes it.
			mPollHandler.postDelayed(this, POLL_PERIOD_MS);
		}
	};

	private final BroadcastReceiver mStopReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			stopSelf();
		}
	};

	public static void registerHandler(Handler handler) {
		synchronized (sHandlers) {
			// Handler does not override equals, so only the same instance counts as a duplicate.
			if (!sHandlers.contains(handler)) {
				sHandlers.add(handler);
			}
		}
	}

	public static void unRegisterHandler(Handler handler) {
		synchronized (sHandlers) {
			sHandlers.remove(handler);
		}
	}

	@Override
	public void onCreate() {
		super.onCreate();
		SchCommunicator.getInstance().registerListener(this, CALLER_ID);
		LocalBroadcastManager.getInstance(this).registerReceiver(mStopReceiver,
				new IntentFilter("STOP_SCHEDULER"));
		// The first poll runs on the handler's next turn, with no initial delay.
		mPollHandler.post(mPoll);
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// The system does not restart the service after killing it.
		return START_NOT_STICKY;
	}

	@Override
	public void onDestroy() {
		// Removed first, so no further poll can queue commands after the listener is gone.
		mPollHandler.removeCallbacks(mPoll);
		LocalBroadcastManager.getInstance(this).unregisterReceiver(mStopReceiver);
		SchCommunicator.getInstance().unRegisterListener(this, CALLER_ID);
		super.onDestroy();
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onResponseReceived(final int commandId, final String response, Object userData) {
		// Reposted to the poll handler so the counters change on one thread only.
		mPollHandler.post(new Runnable() {
			@Override
			public void run() {
				handleResponse(commandId, response);
			}
		});
	}

	private void handleResponse(int commandId, String response) {
		// A late reply from an earlier round lowers the new round's count. The guard keeps it at 0
		// or above.
		if (mPending > 0) {
			mPending--;
		}
		// Any reply clears the misses, whichever command it answers.
		mMisses = 0;
		// A reply that fails to parse is only logged. The state updates below still run, since the
		// link answered.
		try {
			if (commandId == McsCommands.BATTERY_STATUS_MCS_COMMAND) {
				Map<String, Integer> battery = SchResponseParser.parseBatteryStatus(response);
				InternalSettings.setBatteryPercentage(battery.get(SchResponseParser.KEY_BATTERY_PERCENTAGE));
				InternalSettings.setExternalPower(battery.get(SchResponseParser.KEY_EXTERNAL_POWER));
			} else if (commandId == McsCommands.QUERY_LED_STATUS_MCS_COMMAND) {
				Map<String, Integer> leds = SchResponseParser.parseLedResponse(response);
				InternalSettings.InitializeLedstatusMap();
				InternalSettings.ledStatus.putAll(leds);
				LocalBroadcast.broadcastMessage((byte) 4, this);
			}
		} catch (Exception e) {
			JdsuLog.e("Scheduler", "Status reply not read", e);
		}
		// Clears the flag set by timeouts, so BaseActivity shows the normal device icon again.
		SchConstants.mCommunicationErrorFlag = false;
		// Only state 2 returns to 1. A reply does not restore a lost state (0).
		if (InternalSettings.getConnectionStateOnMainUi() == 2) {
			setConnectionState((byte) 1);
		}
		notifyHandlers(GuiConstants.KEY_UPDATE_DEVICE_INFO);
	}

	@Override
	public void onResponseTimeout(int commandId, String request, Object userData) {
		mPollHandler.post(new Runnable() {
			@Override
			public void run() {
				if (mPending > 0) {
					mPending--;
				}
				// BaseActivity.showConnectionState reads this flag while the state is non-zero.
				SchConstants.mCommunicationErrorFlag = true;
				// A timeout only takes state 1 to 2. Losing the link is left to the poll's miss
				// count.
				if (InternalSettings.getConnectionStateOnMainUi() == 1) {
					setConnectionState((byte) 2);
				}
			}
		});
	}

	private void setConnectionState(byte state) {
		// Stored first, so receivers that read InternalSettings see the new value.
		InternalSettings.setConnectionStateOnMainUi(state);
		LocalBroadcast.broadcastMessage(state, this);
		Handler main = InternalSettings.getMainScreenHandler();
		if (main != null) {
			main.sendMessage(connectionMessage(state));
		}
		synchronized (sHandlers) {
			for (Handler handler : sHandlers) {
				// A new Message is built for each handler, because one Message cannot be queued
				// twice.
				handler.sendMessage(connectionMessage(state));
			}
		}
		notifyHandlers(GuiConstants.KEY_UPDATE_DEVICE_INFO);
	}

	private static Message connectionMessage(byte state) {
		Message message = Message.obtain();
		message.what = GuiConstants.KEY_CONNECTION;
		Bundle data = new Bundle();
		// BaseActivity reads the state back under this key.
		data.putByte("connection state", state);
		message.setData(data);
		return message;
	}

	private void notifyHandlers(int what) {
		synchronized (sHandlers) {
			for (Handler handler : sHandlers) {
				handler.sendEmptyMessage(what);
			}
		}
	}

	/**
	 * The two-argument callbacks forward to the three-argument ones with null user data.
	 */
	@Override
	public void onResponseReceived(int commandId, String response) {
		onResponseReceived(commandId, response, null);
	}

	@Override
	public void onResponseTimeout(int commandId, String request) {
		onResponseTimeout(commandId, request, null);
	}
}
