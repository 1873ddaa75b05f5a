// Stand-in instrument (test host): the remote screen, an RFB 3.3 server without authentication.
package standin.instrument;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.Socket;
import java.nio.charset.StandardCharsets;

/**
 * RFB 3.3, security None. Each connection is a fresh session: it answers every update request
 * (no more often than every ~150 ms) with one raw rectangle of the whole screen, and passes key
 * events to the instrument, whose screen shows the last key.
 */
final class RfbServer extends TcpServer {

	static final int WIDTH = 320;
	static final int HEIGHT = 240;
	static final long FRAME_INTERVAL_MS = 150;
	private static final String NAME = "Stand-in instrument";

	private final Instrument mInstrument;

	RfbServer(Instrument instrument) {
		super("rfb");
		mInstrument = instrument;
	}

	@Override
	void serve(Socket socket) throws IOException {
		mInstrument.log("RFB connection from " + socket.getPort());
		DataInputStream in = new DataInputStream(new BufferedInputStream(socket.getInputStream()));
		DataOutputStream out = new DataOutputStream(new BufferedOutputStream(socket.getOutputStream(), 64 * 1024));

		out.write("RFB 003.003\n".getBytes(StandardCharsets.US_ASCII));
		out.flush();
		byte[] clientVersion = new byte[12];
		in.readFully(clientVersion);
		out.writeInt(1); // security type None, no SecurityResult in 3.3
		out.flush();
		in.readUnsignedByte(); // ClientInit: shared flag

		out.writeShort(WIDTH);
		out.writeShort(HEIGHT);
		// 32 bpp, depth 24, little-endian, true colour, max 255, shifts 16/8/0: bytes B,G,R,X
		out.write(new byte[] { 32, 24, 0, 1, 0, (byte) 255, 0, (byte) 255, 0, (byte) 255, 16, 8, 0, 0, 0, 0 });
		byte[] name = NAME.getBytes(StandardCharsets.US_ASCII);
		out.writeInt(name.length);
		out.write(name);
		out.flush();

		Session session = new Session(out);
		Thread writer = new Thread(session, "rfb frames " + socket.getPort());
		writer.setDaemon(true);
		writer.start();
		try {
			while (true) {
				int type = in.read();
				if (type < 0) {
					return;
				}
				switch (type) {
				case 0: // SetPixelFormat
					// The pixel format is read and dropped, so frames keep the format sent at
					// init; an RFB server converts to the client's new format.
					in.readFully(new byte[19]);
					break;
				case 2: // SetEncodings
					in.readUnsignedByte();
					int count = in.readUnsignedShort();
					in.readFully(new byte[4 * count]);
					break;
				case 3: // FramebufferUpdateRequest
					// The requested area and the incremental flag are ignored, so every reply is
					// the whole screen.
					in.readFully(new byte[9]);
					session.request();
					break;
				case 4: // KeyEvent
					int down = in.readUnsignedByte();
					in.readUnsignedShort();
					int key = in.readInt();
					if (down != 0) {
						mInstrument.keyPressed(key);
					}
					break;
				case 5: // PointerEvent
					in.readFully(new byte[5]);
					break;
				case 6: // ClientCutText
					in.readFully(new byte[3]);
					int length = in.readInt();
					in.skipBytes(length);
					break;
				default:
					mInstrument.log("RFB: unknown client message " + type + ", session ends");
					return;
				}
			}
		} finally {
			session.end();
		}
	}

	/** Sends the frames one session asked for, throttled. */
	private final class Session implements Runnable {
		private final DataOutputStream mOut;
		private boolean mRequested;
		private boolean mEnded;

		Session(DataOutputStream out) {
			mOut = out;
		}

		synchronized void request() {
			mRequested = true;
			notifyAll();
		}

		synchronized void end() {
			mEnded = true;
			notifyAll();
		}

		@Override
		public void run() {
			long lastSent = 0;
			try {
				while (true) {
					synchronized (this) {
						while (!mRequested && !mEnded) {
							wait();
						}
						if (mEnded) {
							return;
						}
						mRequested = false;
					}
					long wait = lastSent + FRAME_INTERVAL_MS - System.currentTimeMillis();
					if (wait > 0) {
						Thread.sleep(wait);
					}
					byte[] pixels = mInstrument.screenBgrx();
					mOut.writeByte(0); // FramebufferUpdate
					mOut.writeByte(0);
					mOut.writeShort(1);
					mOut.writeShort(0);
					mOut.writeShort(0);
					mOut.writeShort(WIDTH);
					mOut.writeShort(HEIGHT);
					mOut.writeInt(0); // raw
					mOut.write(pixels);
					mOut.flush();
					lastSent = System.currentTimeMillis();
				}
			} catch (IOException e) {
				// the app closed the session
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
			}
		}
	}
}
