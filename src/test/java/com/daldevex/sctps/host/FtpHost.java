package com.daldevex.sctps.host;

import org.apache.ftpserver.DataConnectionConfigurationFactory;
import org.apache.ftpserver.FtpServer;
import org.apache.ftpserver.FtpServerFactory;
import org.apache.ftpserver.ftplet.Authority;
import org.apache.ftpserver.listener.ListenerFactory;
import org.apache.ftpserver.usermanager.impl.BaseUser;
import org.apache.ftpserver.usermanager.impl.WritePermission;

import java.io.File;
import java.util.Collections;

/**
 * The FTP server the instrument names in FTPconfig: Apache FtpServer on 127.0.0.1, port 21 (the
 * only port the app's FtpClient dials), one user with a writable home folder.
 */
public final class FtpHost {

	/**
	 * The credentials and job folder a test gives the instrument (setFtp) so that the app uploads
	 * here.
	 */
	public static final String USER = "tech";
	public static final String PASSWORD = "tech";
	public static final String PATH = "jobs";

	private final FtpServer mServer;
	public final File home;

	private FtpHost(FtpServer server, File home) {
		mServer = server;
		this.home = home;
	}

	/** The folder the app's uploads land in. */
	public File uploads() {
		return new File(home, PATH);
	}

	/**
	 * Starts the server with a fresh home under target/NAME; tries again for up to a minute while
	 * port 21 is taken (by another run's server).
	 */
	public static FtpHost start(String name) throws Exception {
		File home = new File("target", name).getAbsoluteFile();
		// Emptied first, so uploads from an earlier run never count.
		deleteTree(home);
		home.mkdirs();
		FtpServerFactory factory = new FtpServerFactory();
		ListenerFactory listener = new ListenerFactory();
		listener.setServerAddress("127.0.0.1");
		listener.setPort(21);
		DataConnectionConfigurationFactory data = new DataConnectionConfigurationFactory();
		// Passive data connections stay on loopback too.
		data.setPassiveAddress("127.0.0.1");
		listener.setDataConnectionConfiguration(data.createDataConnectionConfiguration());
		factory.addListener("default", listener.createListener());
		BaseUser user = new BaseUser();
		user.setName(USER);
		user.setPassword(PASSWORD);
		user.setHomeDirectory(home.getPath());
		// Without write permission Apache FtpServer refuses uploads.
		user.setAuthorities(Collections.<Authority>singletonList(new WritePermission()));
		factory.getUserManager().save(user);
		FtpServer server = factory.createServer();
		// Any start failure is retried once a second; after 60 s the last failure is thrown.
		long end = System.currentTimeMillis() + 60000;
		while (true) {
			try {
				server.start();
				return new FtpHost(server, home);
			} catch (Exception e) {
				if (System.currentTimeMillis() > end) {
					throw e;
				}
				Thread.sleep(1000);
			}
		}
	}

	public void stop() {
		mServer.stop();
	}

	/**
	 * Children before the folder. A missing path does nothing and raises no error.
	 */
	static void deleteTree(File f) {
		File[] children = f.listFiles();
		if (children != null) {
			for (File c : children) {
				deleteTree(c);
			}
		}
		f.delete();
	}
}
