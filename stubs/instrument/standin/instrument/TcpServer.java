// Stand-in instrument (test host): a TCP server on 127.0.0.1 that hands each connection to its own thread.
package standin.instrument;

import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.List;

/** Accepts connections on 127.0.0.1 and serves each on a thread of its own until stop(). */
abstract class TcpServer {

	private final String mName;
	private ServerSocket mServer;
	private final List<Socket> mConnections = new ArrayList<Socket>();
	private volatile boolean mRunning;

	TcpServer(String name) {
		mName = name;
	}

	/** Opens the port (0: a free one) and starts accepting; returns the port. */
	synchronized int start(int port) throws IOException {
		ServerSocket server = new ServerSocket();
		server.setReuseAddress(true);
		server.bind(new java.net.InetSocketAddress(InetAddress.getByName("127.0.0.1"), port));
		mServer = server;
		mRunning = true;
		Thread acceptor = new Thread(new Runnable() {
			@Override
			public void run() {
				accept();
			}
		}, mName + " accept");
		acceptor.setDaemon(true);
		acceptor.start();
		return server.getLocalPort();
	}

	int port() {
		ServerSocket server = mServer;
		return server == null ? -1 : server.getLocalPort();
	}

	private void accept() {
		while (mRunning) {
			final Socket socket;
			try {
				socket = mServer.accept();
				socket.setTcpNoDelay(true);
			} catch (IOException e) {
				break;
			}
			synchronized (mConnections) {
				if (!mRunning) {
					close(socket);
					break;
				}
				mConnections.add(socket);
			}
			Thread worker = new Thread(new Runnable() {
				@Override
				public void run() {
					try {
						serve(socket);
					} catch (IOException e) {
						// the peer went away
					} finally {
						close(socket);
						synchronized (mConnections) {
							mConnections.remove(socket);
						}
					}
				}
			}, mName + " " + socket.getPort());
			worker.setDaemon(true);
			worker.start();
		}
	}

	/** Serves one connection; the socket is closed when this returns. */
	abstract void serve(Socket socket) throws IOException;

	/** Closes the server socket, then every open connection. */
	void stop() {
		mRunning = false;
		ServerSocket server = mServer;
		if (server != null) {
			try {
				server.close();
			} catch (IOException e) {
				// already closed
			}
		}
		List<Socket> open;
		synchronized (mConnections) {
			open = new ArrayList<Socket>(mConnections);
			mConnections.clear();
		}
		for (Socket socket : open) {
			close(socket);
		}
	}

	boolean isRunning() {
		return mRunning;
	}

	static void close(Socket socket) {
		try {
			socket.close();
		} catch (IOException e) {
			// already closed
		}
	}
}
