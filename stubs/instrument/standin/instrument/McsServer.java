// Stand-in instrument (test host): the MCS command channel, length-prefixed XML plists over TCP.
package standin.instrument;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

/**
 * Reads requests (4-byte big-endian length, then an XML plist), answers each from the instrument's
 * state through a map from command name to handler, ~30 ms later. Bad input is skipped; the
 * socket is never closed because of it.
 */
public final class McsServer extends TcpServer {

	/** What a handler gives back: the reply value (a dictionary, list, string or null) and result. */
	public static final class Reply {
		public final Object reply;
		public final int result;

		public Reply(Object reply, int result) {
			this.reply = reply;
			this.result = result;
		}
	}

	/** Answers one command. */
	public interface Handler {
		Reply handle(Plist.Request request);
	}

	public static final int RESULT_OK = 0;
	public static final int RESULT_ERROR = 1;
	public static final int RESULT_UNKNOWN_COMMAND = 103;
	/** The app records a request as pending only after writing it, so replies wait a little. */
	public static final long REPLY_DELAY_MS = 30;
	private static final int MAX_FRAME = 4 * 1024 * 1024;

	private final Instrument mInstrument;
	private final Map<String, Handler> mHandlers = Collections.synchronizedMap(new HashMap<String, Handler>());
	private final List<String> mReceived = Collections.synchronizedList(new ArrayList<String>());
	private volatile int mConnectCount;

	McsServer(Instrument instrument) {
		super("mcs");
		mInstrument = instrument;
		addDefaultHandlers();
	}

	/** Sets (or replaces) the handler of a command. */
	public void handle(String command, Handler handler) {
		mHandlers.put(command, handler);
	}

	/** Names of the commands received so far, in order. */
	public List<String> received() {
		synchronized (mReceived) {
			return new ArrayList<String>(mReceived);
		}
	}

	public int connectCount() {
		return mConnectCount;
	}

	public static Reply ok(Object reply) {
		return new Reply(reply, RESULT_OK);
	}

	@Override
	void serve(Socket socket) throws IOException {
		mConnectCount++;
		mInstrument.log("MCS connection from " + socket.getPort());
		DataInputStream in = new DataInputStream(new BufferedInputStream(socket.getInputStream()));
		final OutputStream out = socket.getOutputStream();
		ScheduledExecutorService writer = Executors.newSingleThreadScheduledExecutor();
		try {
			while (true) {
				int length = in.readInt();
				String text = readFrame(in, length);
				Plist.Request request = Plist.parseRequest(text);
				if (request == null) {
					mInstrument.log("MCS: unreadable request skipped (length " + length + ")");
					continue;
				}
				mReceived.add(request.command);
				mInstrument.log("MCS <- " + request.command + (request.args.isEmpty() ? "" : " " + request.args));
				final byte[] reply = answer(request).getBytes(StandardCharsets.UTF_8);
				writer.schedule(new Runnable() {
					@Override
					public void run() {
						write(out, reply);
					}
				}, REPLY_DELAY_MS, TimeUnit.MILLISECONDS);
			}
		} finally {
			writer.shutdownNow();
		}
	}

	/**
	 * Reads one request body. The app gives the char count as the length, so a request with
	 * non-ASCII text arrives longer than announced: read on to the end of the plist. After a
	 * length that cannot be right, skip to the next plist.
	 */
	private static String readFrame(DataInputStream in, int length) throws IOException {
		ByteArrayOutputStream text = new ByteArrayOutputStream();
		if (length < 0 || length > MAX_FRAME) {
			readUntil(in, text, "<?xml");
			text.reset();
			text.write("<?xml".getBytes(StandardCharsets.US_ASCII));
			readUntil(in, text, "</plist>");
		} else {
			byte[] body = new byte[length];
			in.readFully(body);
			text.write(body);
			String xml = text.toString("UTF-8");
			if (xml.contains("<?xml") && !xml.contains("</plist>")) {
				readUntil(in, text, "</plist>");
			}
		}
		String xml = text.toString("UTF-8");
		if (xml.endsWith("</plist>") && in.available() > 0) {
			in.mark(1);
			if (in.read() != '\n') {
				in.reset();
			}
		}
		return xml;
	}

	private static void readUntil(DataInputStream in, ByteArrayOutputStream text, String end) throws IOException {
		byte[] tail = end.getBytes(StandardCharsets.US_ASCII);
		byte[] last = new byte[tail.length];
		int seen = 0;
		while (text.size() < MAX_FRAME) {
			int b = in.readUnsignedByte();
			text.write(b);
			System.arraycopy(last, 1, last, 0, last.length - 1);
			last[last.length - 1] = (byte) b;
			if (++seen >= tail.length && java.util.Arrays.equals(last, tail)) {
				return;
			}
		}
	}

	private String answer(Plist.Request request) {
		Handler handler = mHandlers.get(request.command);
		if (handler == null) {
			return Plist.reply(request.command, null, RESULT_UNKNOWN_COMMAND);
		}
		try {
			Reply reply = handler.handle(request);
			return Plist.reply(request.command, reply.reply, reply.result);
		} catch (RuntimeException e) {
			mInstrument.log("MCS: " + request.command + " failed: " + e);
			return Plist.reply(request.command, null, RESULT_ERROR);
		}
	}

	private static void write(OutputStream out, byte[] reply) {
		synchronized (out) {
			try {
				byte[] frame = new byte[4 + reply.length];
				frame[0] = (byte) (reply.length >>> 24);
				frame[1] = (byte) (reply.length >>> 16);
				frame[2] = (byte) (reply.length >>> 8);
				frame[3] = (byte) reply.length;
				System.arraycopy(reply, 0, frame, 4, reply.length);
				out.write(frame);
				out.flush();
			} catch (IOException e) {
				// the app went away; the reader ends the session
			}
		}
	}

	private void addDefaultHandlers() {
		final Instrument is = mInstrument;
		handle("FTPconfig", new Handler() {
			@Override
			public Reply handle(Plist.Request request) {
				Map<String, Object> ftp = new HashMap<String, Object>();
				ftp.put("password", is.getFtpPassword());
				ftp.put("path", is.getFtpPath());
				ftp.put("server", is.getFtpServer());
				ftp.put("username", is.getFtpUser());
				return ok(ftp);
			}
		});
		handle("jobList", new Handler() {
			@Override
			public Reply handle(Plist.Request request) {
				Map<String, Object> reply = new HashMap<String, Object>();
				reply.put("jobs", is.jobs().toPlist());
				return ok(reply);
			}
		});
		handle("queryBatteryStatus", new Handler() {
			@Override
			public Reply handle(Plist.Request request) {
				Map<String, Object> battery = new HashMap<String, Object>();
				battery.put("capacity", is.getBatteryPercent() + "%");
				battery.put("externalPower", is.isExternalPower() ? 1 : 0);
				return ok(battery);
			}
		});
		handle("queryLedStatus", new Handler() {
			@Override
			public Reply handle(Plist.Request request) {
				Map<String, Object> leds = new HashMap<String, Object>();
				leds.put("leds", is.ledText());
				return ok(leds);
			}
		});
		handle("enableDazzle", new Handler() {
			@Override
			public Reply handle(Plist.Request request) {
				is.setDazzleEnabled(true);
				return ok(null);
			}
		});
		handle("getDazzleStatus", new Handler() {
			@Override
			public Reply handle(Plist.Request request) {
				boolean present = is.isDazzlePresent();
				Map<String, Object> status = new HashMap<String, Object>();
				status.put("connection", "usb_ethernet");
				status.put("devicepresent", present ? "Yes" : "No");
				status.put("status", is.isDazzleEnabled() ? "Enabled" : "Disabled");
				status.put("sync", present ? "Yes" : "No");
				return ok(status);
			}
		});
		handle("configDazzle", new Handler() {
			@Override
			public Reply handle(Plist.Request request) {
				is.configDazzle(parse(request.arg("inputport"), is.getDazzleInputPort()),
						parse(request.arg("standard"), is.getDazzleStandard()));
				return ok(null);
			}
		});
	}

	static int parse(String value, int otherwise) {
		try {
			return Integer.parseInt(value.trim());
		} catch (RuntimeException e) {
			return otherwise;
		}
	}
}
