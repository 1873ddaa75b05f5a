package com.daldevex.sctps.communication.vnc;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import android.os.Handler;
import android.os.Looper;
import android.os.Messenger;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;

/** The app's RFB 3.3 client against a scripted server: handshake bytes, a clipboard text, a raw rect, a key event. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class RfbClientTest {

	private static byte[] hex(String s) {
		// Two hex digits per byte and an even length: "ff0d" gives {-1, 13}.
		byte[] b = new byte[s.length() / 2];
		for (int i = 0; i < b.length; i++) {
			b[i] = (byte) Integer.parseInt(s.substring(2 * i, 2 * i + 2), 16);
		}
		return b;
	}

	private static byte[] read(DataInputStream in, int n) throws Exception {
		byte[] b = new byte[n];
		in.readFully(b);
		return b;
	}

	/** Equal within what a 16-bit (RGB 565) screen bitmap keeps. */
	private static void assertColour(int rgb, int pixel) {
		for (int shift = 0; shift < 24; shift += 8) {
			// A 5-bit channel keeps steps of 8, so 0x66 can come back as 0x63. Only a bigger
			// difference fails, and then the message shows both colours without alpha.
			if (Math.abs((rgb >> shift & 0xFF) - (pixel >> shift & 0xFF)) > 8) {
				assertEquals(Integer.toHexString(rgb), Integer.toHexString(pixel & 0xFFFFFF));
			}
		}
	}

	@Test
	public void rawRectIsReadAsBgrxAndKeysGoOutAsKeyEvents() throws Exception {
		// Backlog 1: the client's connect completes before accept() is called, so one thread
		// serves both ends.
		try (ServerSocket server = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"));
				Socket client = new Socket("127.0.0.1", server.getLocalPort());
				Socket peer = server.accept()) {
			// A wrong byte count then fails after ten seconds instead of hanging.
			client.setSoTimeout(10000);
			peer.setSoTimeout(10000);
			DataInputStream in = new DataInputStream(peer.getInputStream());
			DataOutputStream out = new DataOutputStream(peer.getOutputStream());
			// The whole server side of the handshake is written before the client reads any of it,
			// since both ends run on this one thread.
			out.write("RFB 003.003\n".getBytes(StandardCharsets.US_ASCII));
			out.writeInt(1); // security None
			out.writeShort(2); // ServerInit: 2 x 1, a pixel format, the name
			out.writeShort(1);
			out.write(new byte[16]);
			out.writeInt(4);
			out.write("unit".getBytes(StandardCharsets.US_ASCII));

			VNCController controller = new VNCController(client);
			controller.protocolPhase();
			controller.readServerSecurity();
			controller.clientInit();
			controller.readServerInit();
			controller.setPixelFormatRequest();
			controller.setEncodingRequest();
			controller.FrameUpdateRequest(false);
			controller.setSCTPSConnection(new Messenger(new Handler(Looper.getMainLooper())), null);

			// Each read takes exactly one message's length, so a wrong length shifts every
			// comparison after it.
			assertEquals("RFB 003.003\n", new String(read(in, 12), StandardCharsets.US_ASCII));
			assertEquals(1, in.readUnsignedByte()); // shared
			assertArrayEquals(hex("0000000020180001" + "00ff00ff00ff" + "100800" + "000000"), read(in, 20));
			assertArrayEquals(hex("02000003" + "00000000" + "ffff63c1" + "ffff63c0"), read(in, 16));
			assertArrayEquals(hex("03000000" + "0000" + "0002" + "0001"), read(in, 10));

			// a clipboard text (type, padding, length, text) is read whole, so the rect after it is read right
			out.write(hex("03000000" + "00000004"));
			out.write("copy".getBytes(StandardCharsets.US_ASCII));
			controller.frameBufferUpdate();

			// one raw rect: pixel (0,0) orange, (1,0) teal, each as B, G, R, X
			out.write(hex("00000001" + "0000000000020001" + "00000000" + "3366ffff" + "998010ff"));
			controller.frameBufferUpdate();
			assertColour(0xFF6633, controller.mBitmap.getPixel(0, 0));
			assertColour(0x108099, controller.mBitmap.getPixel(1, 0));

			controller.keyPressed(0xFF0D, 1);
			// Exactly eight bytes: the key event and nothing queued before it.
			assertArrayEquals(hex("04010000" + "0000ff0d"), read(in, 8));
		}
	}
}
