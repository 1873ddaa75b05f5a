// Stand-in instrument (test host): the Dazzle video stream, YUYV 4:2:2 frames over TCP.
package standin.instrument;

import java.io.BufferedOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.Socket;

/**
 * Once a client connects, sends frames `55 AA`, u16 W, u16 H, s32 L, L bytes of YUYV, `AA 55`
 * a few times a second until the client goes away. The picture comes from the instrument
 * (colour bars that differ between the two input ports).
 */
final class DazzleServer extends TcpServer {

	static final long FRAME_INTERVAL_MS = 250;

	private final Instrument mInstrument;

	DazzleServer(Instrument instrument) {
		super("dazzle");
		mInstrument = instrument;
	}

	@Override
	void serve(Socket socket) throws IOException {
		mInstrument.log("Dazzle connection from " + socket.getPort());
		DataOutputStream out = new DataOutputStream(new BufferedOutputStream(socket.getOutputStream(), 64 * 1024));
		while (isRunning()) {
			int width = mInstrument.dazzleWidth();
			int height = mInstrument.dazzleHeight();
			byte[] yuyv = mInstrument.dazzleYuyv(width, height);
			out.writeByte(0x55);
			out.writeByte(0xAA);
			out.writeShort(width);
			out.writeShort(height);
			out.writeInt(yuyv.length);
			out.write(yuyv);
			out.writeByte(0xAA);
			out.writeByte(0x55);
			out.flush();
			try {
				Thread.sleep(FRAME_INTERVAL_MS);
			} catch (InterruptedException e) {
				return;
			}
		}
	}
}
