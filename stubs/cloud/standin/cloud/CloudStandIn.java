// Cloud stand-in (test host): serves what the app's cloud servers serve, over HTTPS on 127.0.0.1.
package standin.cloud;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyStore;
import java.security.Provider;
import java.security.Security;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.ManagerFactoryParameters;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.TrustManagerFactorySpi;
import javax.net.ssl.X509TrustManager;

/**
 * The servers the app's cloud sync talks to, on one HTTPS port of 127.0.0.1, all from a data
 * folder (by default stubs/cloud/data):
 * <ul>
 * <li>GET any file of the folder, with Last-Modified (the file's time or one set with
 * {@link #setLastModified}); in .plist files "${base}" becomes {@link #baseUrl()}. The folder holds
 * channel.plist (the channel), autoupdate/&lt;key&gt;.plist (the auto-update indexes) and files/
 * (what they list).</li>
 * <li>GET /license/... (the licence file): refused, always (403).</li>
 * <li>POST /sdb (SimpleDB, AWS query protocol): see {@link SimpleDb}.</li>
 * <li>POST /services/library (the video service's media API): see {@link MediaApi}.</li>
 * </ul>
 * Requests go to the route with the longest matching path prefix; {@link #route} adds one.
 * <p>
 * It speaks HTTP/1.1 itself over an SSLServerSocket rather than through
 * com.sun.net.httpserver, which rewrites header names ("Last-modified"): the app reads
 * getHeaderFields() by exact name, and on the JVM that map is case-sensitive.
 * <p>
 * Its certificate (CN=127.0.0.1, SAN ip:127.0.0.1) is in stubs/cloud/cloud-standin.p12, password
 * {@value #KEYSTORE_PASSWORD}; {@link #trustForThisJvm()} makes a JVM trust it.
 */
public final class CloudStandIn {

	public static final String KEYSTORE_FILE = "cloud-standin.p12";
	/** Password of the keystore and of its key. */
	public static final String KEYSTORE_PASSWORD = "standin-cloud";
	/** The security provider and TrustManagerFactory algorithm that {@link #trustForThisJvm()} adds. */
	public static final String TRUST_ALGORITHM = "CloudStandInTrust";

	/** What a route does with a request. */
	public interface Handler {
		void handle(Exchange exchange) throws IOException;
	}

	/** One request and its reply. */
	public static final class Exchange {
		public final String method;
		public final String path;
		public final String query;
		/** Request headers, names in lower case. */
		public final Map<String, String> headers;
		public final byte[] body;
		int status = 404;
		final Map<String, String> replyHeaders = new LinkedHashMap<String, String>();
		byte[] replyBody = new byte[0];

		Exchange(String method, String path, String query, Map<String, String> headers, byte[] body) {
			this.method = method;
			this.path = path;
			this.query = query;
			this.headers = headers;
			this.body = body;
		}

		/** The body's form fields (application/x-www-form-urlencoded), in order. */
		public Map<String, String> form() {
			Map<String, String> fields = new LinkedHashMap<String, String>();
			for (String pair : new String(body, StandardCharsets.UTF_8).split("&")) {
				if (pair.isEmpty()) {
					continue;
				}
				int eq = pair.indexOf('=');
				String name = eq < 0 ? pair : pair.substring(0, eq);
				String value = eq < 0 ? "" : pair.substring(eq + 1);
				fields.put(URLDecoder.decode(name, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
			}
			return fields;
		}

		/** A reply header, sent with the name exactly as given. */
		public void header(String name, String value) {
			replyHeaders.put(name, value);
		}

		public void reply(int status, String contentType, byte[] body) {
			this.status = status;
			header("Content-Type", contentType);
			replyBody = body;
		}

		public void reply(int status, String contentType, String body) {
			reply(status, contentType, body.getBytes(StandardCharsets.UTF_8));
		}
	}

	private final File mDataDir;
	private final Map<String, Handler> mRoutes = new ConcurrentHashMap<String, Handler>();
	private final Map<String, Long> mLastModified = new ConcurrentHashMap<String, Long>();
	private final List<String> mRequests = Collections.synchronizedList(new ArrayList<String>());
	private final List<String> mAnswered = Collections.synchronizedList(new ArrayList<String>());
	private final SimpleDb mSimpleDb = new SimpleDb();
	private ServerSocket mServerSocket;
	private ExecutorService mWorkers;
	private volatile boolean mRunning;

	public CloudStandIn(File dataDir) {
		mDataDir = dataDir;
		route("GET", "/", this::serveFile);
		route("GET", "/license/", ex -> ex.reply(403, "application/xml",
				"<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<Error><Code>AccessDenied</Code><Message>Access Denied</Message></Error>"));
		route("POST", "/sdb", mSimpleDb);
		route("POST", MediaApi.PATH, new MediaApi(this));
	}

	/** Adds or replaces the route for requests of this method whose path starts with pathPrefix. */
	public void route(String method, String pathPrefix, Handler handler) {
		mRoutes.put(method + " " + pathPrefix, handler);
	}

	public void start() throws IOException {
		start(0);
	}

	/** Listens on 127.0.0.1:port (0: any free port). */
	public synchronized void start(int port) throws IOException {
		SSLContext context = serverContext();
		mServerSocket = context.getServerSocketFactory().createServerSocket(port, 50, InetAddress.getByName("127.0.0.1"));
		mWorkers = Executors.newCachedThreadPool(r -> {
			Thread t = new Thread(r, "cloud-standin");
			t.setDaemon(true);
			return t;
		});
		mRunning = true;
		final ServerSocket server = mServerSocket;
		mWorkers.execute(() -> {
			while (mRunning) {
				Socket socket = null;
				try {
					socket = server.accept();
					final Socket accepted = socket;
					mWorkers.execute(() -> serve(accepted));
				} catch (IOException | RuntimeException e) {
					// closed (or its workers shut down) by stop: a connection taken meanwhile is
					// dropped, not left waiting
					try {
						if (socket != null) {
							socket.close();
						}
					} catch (IOException ignored) {
						// gone already
					}
				}
			}
		});
	}

	public synchronized void stop() {
		mRunning = false;
		try {
			if (mServerSocket != null) {
				mServerSocket.close();
			}
		} catch (IOException e) {
			// already closed
		}
		if (mWorkers != null) {
			mWorkers.shutdownNow();
		}
	}

	/** https://127.0.0.1:PORT/ */
	public String baseUrl() {
		return "https://127.0.0.1:" + mServerSocket.getLocalPort() + "/";
	}

	/**
	 * The app's settings (system properties) that point it at this stand-in: channel, licence
	 * file, SimpleDB endpoint, the internet probe and the video service.
	 */
	public Map<String, String> appSettings() {
		Map<String, String> settings = new LinkedHashMap<String, String>();
		settings.put("sctps.channel.url", baseUrl() + "channel.plist");
		settings.put("sctps.license.url", baseUrl() + "license/");
		settings.put("sctps.sdb.endpoint", baseUrl() + "sdb");
		settings.put("sctps.probe.url", baseUrl());
		settings.put("sctps.video.url", baseUrl() + MediaApi.PATH.substring(1));
		return settings;
	}

	/** Serves this Last-Modified time for the file at path (e.g. "/channel.plist"). */
	public void setLastModified(String path, long millis) {
		mLastModified.put(path, millis);
	}

	/** "METHOD /path?query" of each request served, oldest first. */
	public List<String> requests() {
		synchronized (mRequests) {
			return new ArrayList<String>(mRequests);
		}
	}

	/** "METHOD /path status" of each request answered, oldest first. */
	public List<String> answered() {
		synchronized (mAnswered) {
			return new ArrayList<String>(mAnswered);
		}
	}

	public SimpleDb simpleDb() {
		return mSimpleDb;
	}

	public File dataDir() {
		return mDataDir;
	}

	private void serveFile(Exchange ex) throws IOException {
		File file = new File(mDataDir, ex.path).getCanonicalFile();
		if (!file.isFile() || !file.getPath().startsWith(mDataDir.getCanonicalPath() + File.separator)) {
			ex.reply(404, "text/plain", "Not Found");
			return;
		}
		byte[] body = Files.readAllBytes(file.toPath());
		String name = file.getName();
		String type = "application/octet-stream";
		if (name.endsWith(".plist")) {
			type = "application/x-plist";
			body = new String(body, StandardCharsets.UTF_8).replace("${base}", baseUrl()).getBytes(StandardCharsets.UTF_8);
		} else if (name.endsWith(".html")) {
			type = "text/html";
		} else if (name.endsWith(".png")) {
			type = "image/png";
		}
		Long set = mLastModified.get(ex.path);
		ex.header("Last-Modified", httpDate(set != null ? set : file.lastModified()));
		ex.reply(200, type, body);
	}

	static String httpDate(long millis) {
		SimpleDateFormat format = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss 'GMT'", Locale.US);
		format.setTimeZone(TimeZone.getTimeZone("GMT"));
		return format.format(new Date(millis));
	}

	private Handler handlerFor(String method, String path) {
		Handler best = null;
		int bestLength = -1;
		for (Map.Entry<String, Handler> route : mRoutes.entrySet()) {
			String key = route.getKey();
			String prefix = key.substring(key.indexOf(' ') + 1);
			if (key.startsWith(method + " ") && path.startsWith(prefix) && prefix.length() > bestLength) {
				best = route.getValue();
				bestLength = prefix.length();
			}
		}
		return best;
	}

	/** One connection, one request (the reply says Connection: close). */
	private void serve(Socket socket) {
		try (Socket s = socket) {
			s.setSoTimeout(15000);
			InputStream in = new BufferedInputStream(s.getInputStream());
			OutputStream out = s.getOutputStream();
			String requestLine = readLine(in);
			if (requestLine == null || requestLine.isEmpty()) {
				return;
			}
			String[] parts = requestLine.split(" ");
			Map<String, String> headers = new LinkedHashMap<String, String>();
			for (String line = readLine(in); line != null && !line.isEmpty(); line = readLine(in)) {
				int colon = line.indexOf(':');
				if (colon > 0) {
					// A header sent twice keeps only its last value here; HTTP treats repeated
					// fields as one comma-joined list.
					headers.put(line.substring(0, colon).trim().toLowerCase(Locale.US), line.substring(colon + 1).trim());
				}
			}
			if ("100-continue".equalsIgnoreCase(headers.get("expect"))) {
				out.write("HTTP/1.1 100 Continue\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1));
				out.flush();
			}
			// Only Content-Length sizes the body: a chunked request body is read here as empty,
			// while an HTTP/1.1 server must decode chunked transfer coding.
			int length = headers.containsKey("content-length") ? Integer.parseInt(headers.get("content-length")) : 0;
			byte[] body = in.readNBytes(length);
			String target = parts.length > 1 ? parts[1] : "/";
			int q = target.indexOf('?');
			// URLDecoder decodes form encoding, so a '+' in the path becomes a space here; in an
			// HTTP URL path '+' is an ordinary character that servers keep.
			String path = URLDecoder.decode(q < 0 ? target : target.substring(0, q), StandardCharsets.UTF_8);
			Exchange ex = new Exchange(parts[0], path, q < 0 ? null : target.substring(q + 1), headers, body);
			mRequests.add(parts[0] + " " + target);
			Handler handler = handlerFor(ex.method, ex.path);
			try {
				if (handler == null) {
					ex.reply(405, "text/plain", "Method Not Allowed");
				} else {
					handler.handle(ex);
				}
			} catch (RuntimeException e) {
				ex.reply(500, "text/plain", String.valueOf(e));
			}
			mAnswered.add(ex.method + " " + ex.path + " " + ex.status);
			StringBuilder head = new StringBuilder("HTTP/1.1 " + ex.status + " " + reason(ex.status) + "\r\n");
			head.append("Date: ").append(httpDate(System.currentTimeMillis())).append("\r\n");
			for (Map.Entry<String, String> h : ex.replyHeaders.entrySet()) {
				head.append(h.getKey()).append(": ").append(h.getValue()).append("\r\n");
			}
			head.append("Content-Length: ").append(ex.replyBody.length).append("\r\n");
			// Every connection ends after one reply, whereas HTTP/1.1 servers keep a connection
			// open for more requests unless either side sends Connection: close.
			head.append("Connection: close\r\n\r\n");
			out.write(head.toString().getBytes(StandardCharsets.ISO_8859_1));
			if (!"HEAD".equals(ex.method)) {
				out.write(ex.replyBody);
			}
			out.flush();
		} catch (IOException e) {
			// the client went away or the handshake failed; nothing to answer
		}
	}

	private static String readLine(InputStream in) throws IOException {
		ByteArrayOutputStream line = new ByteArrayOutputStream();
		int b;
		while ((b = in.read()) != -1 && b != '\n') {
			if (b != '\r') {
				line.write(b);
			}
		}
		return b == -1 && line.size() == 0 ? null : line.toString(StandardCharsets.ISO_8859_1);
	}

	private static String reason(int status) {
		switch (status) {
		case 200: return "OK";
		case 400: return "Bad Request";
		case 403: return "Forbidden";
		case 404: return "Not Found";
		case 405: return "Method Not Allowed";
		// Any other status, such as 500, goes out with the reason phrase Error rather than its
		// standard one (Internal Server Error).
		default: return "Error";
		}
	}

	// ---- certificate and trust ----

	/** The stand-in's keystore, in stubs/cloud/ from the working folder. */
	static File keystoreFile() {
		return new File("stubs/cloud/" + KEYSTORE_FILE);
	}

	private static KeyStore keystore() throws IOException {
		try (InputStream in = new FileInputStream(keystoreFile())) {
			KeyStore keystore = KeyStore.getInstance("PKCS12");
			keystore.load(in, KEYSTORE_PASSWORD.toCharArray());
			return keystore;
		} catch (java.security.GeneralSecurityException e) {
			throw new IOException("cannot read " + keystoreFile(), e);
		}
	}

	private static SSLContext serverContext() throws IOException {
		try {
			KeyManagerFactory keys = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
			keys.init(keystore(), KEYSTORE_PASSWORD.toCharArray());
			// Trust managers given, so that no default one is made (and kept) before trustForThisJvm.
			KeyStore own = KeyStore.getInstance("PKCS12");
			own.load(null, null);
			own.setCertificateEntry("cloud-standin", certificate());
			SSLContext context = SSLContext.getInstance("TLS");
			context.init(keys.getKeyManagers(), new TrustManager[] { trustManager(own) }, null);
			return context;
		} catch (java.security.GeneralSecurityException e) {
			throw new IOException(e);
		}
	}

	/** The stand-in's certificate. */
	public static X509Certificate certificate() throws IOException {
		try {
			KeyStore keystore = keystore();
			return (X509Certificate) keystore.getCertificate(keystore.aliases().nextElement());
		} catch (java.security.GeneralSecurityException e) {
			throw new IOException(e);
		}
	}

	/** The JDK's PKIX trust manager over this store (null: the JDK's usual authorities). */
	private static X509TrustManager trustManager(KeyStore store) throws java.security.GeneralSecurityException {
		TrustManagerFactory factory = TrustManagerFactory.getInstance("PKIX", "SunJSSE");
		factory.init(store);
		for (TrustManager manager : factory.getTrustManagers()) {
			if (manager instanceof X509TrustManager) {
				return (X509TrustManager) manager;
			}
		}
		throw new java.security.KeyStoreException("no X509TrustManager");
	}

	/**
	 * Makes this JVM trust the stand-in's certificate besides the JDK's usual authorities:
	 * HttpsURLConnection's default socket factory and hostname verifier (127.0.0.1), the default
	 * SSLContext, and the default TrustManagerFactory algorithm (a provider named
	 * {@value #TRUST_ALGORITHM}), which is what an SSLContext initialised without trust managers
	 * uses, as the AWS SDK's and Apache HttpClient's are. Under Robolectric the security provider
	 * Conscrypt comes first, and its own default trust manager trusts nothing; Conscrypt keeps the
	 * default it made at its first such SSLContext, so this drops that.
	 */
	public static synchronized void trustForThisJvm() throws IOException {
		try {
			KeyStore store = KeyStore.getInstance("PKCS12");
			store.load(null, null);
			store.setCertificateEntry("cloud-standin", certificate());
			final X509TrustManager standIn = trustManager(store);
			final X509TrustManager usual = trustManager(null);
			final X509TrustManager both = new X509TrustManager() {
				@Override
				public void checkClientTrusted(X509Certificate[] chain, String authType) throws CertificateException {
					usual.checkClientTrusted(chain, authType);
				}

				@Override
				public void checkServerTrusted(X509Certificate[] chain, String authType) throws CertificateException {
					try {
						standIn.checkServerTrusted(chain, authType);
					} catch (CertificateException e) {
						usual.checkServerTrusted(chain, authType);
					}
				}

				@Override
				public X509Certificate[] getAcceptedIssuers() {
					return usual.getAcceptedIssuers();
				}
			};
			Security.removeProvider(TRUST_ALGORITHM);
			Security.addProvider(new Provider(TRUST_ALGORITHM, "1", "trusts the cloud stand-in") {
				{
					putService(new Service(this, "TrustManagerFactory", TRUST_ALGORITHM, TrustManagerFactorySpi.class.getName(), null, null) {
						@Override
						public Object newInstance(Object parameter) {
							return new TrustManagerFactorySpi() {
								@Override
								protected void engineInit(KeyStore ks) {
								}

								@Override
								protected void engineInit(ManagerFactoryParameters spec) {
								}

								@Override
								protected TrustManager[] engineGetTrustManagers() {
									return new TrustManager[] { both };
								}
							};
						}
					});
				}
			});
			Security.setProperty("ssl.TrustManagerFactory.algorithm", TRUST_ALGORITHM);
			forgetConscryptDefaults();
			SSLContext context = SSLContext.getInstance("TLS");
			context.init(null, new TrustManager[] { both }, null);
			SSLContext.setDefault(context);
			HttpsURLConnection.setDefaultSSLSocketFactory(context.getSocketFactory());
			final HostnameVerifier previous = HttpsURLConnection.getDefaultHostnameVerifier();
			HttpsURLConnection.setDefaultHostnameVerifier((host, session) -> "127.0.0.1".equals(host) || previous.verify(host, session));
		} catch (java.security.GeneralSecurityException e) {
			throw new IOException(e);
		}
	}

	/** Drops the defaults Conscrypt (if loaded here) made before, so that it makes them anew. */
	private static void forgetConscryptDefaults() {
		try {
			Class<?> parameters = Class.forName("org.conscrypt.SSLParametersImpl");
			for (String field : new String[] { "defaultX509TrustManager", "defaultParameters" }) {
				java.lang.reflect.Field f = parameters.getDeclaredField(field);
				f.setAccessible(true);
				f.set(null, null);
			}
		} catch (ReflectiveOperationException | RuntimeException e) {
			// no Conscrypt, or another version: nothing kept to drop
		}
	}

	/** java standin.cloud.CloudStandIn [port [data folder]]: runs until killed. */
	public static void main(String[] args) throws IOException, InterruptedException {
		int port = args.length > 0 ? Integer.parseInt(args[0]) : 0;
		File data = new File(args.length > 1 ? args[1] : "stubs/cloud/data");
		CloudStandIn standIn = new CloudStandIn(data);
		standIn.start(port);
		System.out.println(standIn.baseUrl());
		for (Map.Entry<String, String> setting : standIn.appSettings().entrySet()) {
			System.out.println("-D" + setting.getKey() + "=" + setting.getValue());
		}
		System.out.flush();
		Thread.currentThread().join();
	}
}
