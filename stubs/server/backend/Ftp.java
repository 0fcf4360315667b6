// Stands in for the app's FTP server for video uploads (MyApplication.videoUp, user "video", password
// "video", port 21): Apache FtpServer with one in-memory user and a temp home folder.
package backend;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.ftpserver.DataConnectionConfigurationFactory;
import org.apache.ftpserver.FtpServer;
import org.apache.ftpserver.FtpServerFactory;
import org.apache.ftpserver.ftplet.Authority;
import org.apache.ftpserver.ftplet.FtpException;
import org.apache.ftpserver.listener.ListenerFactory;
import org.apache.ftpserver.usermanager.impl.BaseUser;
import org.apache.ftpserver.usermanager.impl.WritePermission;

public class Ftp {

	/** The user's home folder; FileUploadService stores videos under ftpFile/ in it. */
	public static File home;

	static void start(int port) throws IOException {
		home = java.nio.file.Files.createTempDirectory("backend-ftp").toFile();
		new File(home, "ftpFile").mkdirs();
		FtpServerFactory server = new FtpServerFactory();
		ListenerFactory listener = new ListenerFactory();
		listener.setServerAddress("127.0.0.1");
		listener.setPort(port);
		DataConnectionConfigurationFactory data = new DataConnectionConfigurationFactory();
		data.setPassiveAddress("127.0.0.1");
		listener.setDataConnectionConfiguration(data.createDataConnectionConfiguration());
		server.addListener("default", listener.createListener());
		BaseUser user = new BaseUser();
		user.setName("video");
		user.setPassword("video");
		user.setHomeDirectory(home.getAbsolutePath());
		List<Authority> authorities = new ArrayList<Authority>();
		authorities.add(new WritePermission());
		user.setAuthorities(authorities);
		try {
			server.getUserManager().save(user);
			FtpServer ftp = server.createServer();
			ftp.start();
		} catch (FtpException e) {
			throw new IOException("backend: cannot start FTP", e);
		}
	}
}
