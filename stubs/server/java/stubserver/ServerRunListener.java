/*
 * Stand-in for the app's servers (main app server, update platform, spoken-English event server and
 * Qiniu's upload storage), used only for running and testing here. Not part of the app.
 */
package stubserver;

import org.junit.runner.Description;
import org.junit.runner.Result;
import org.junit.runner.notification.RunListener;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;

/**
 * Starts the stand-in server for a test run (port and seed from stub.port / stub.seed) unless
 * something already listens on the port, and stops it when the run ends.
 */
public class ServerRunListener extends RunListener {
	private StubServer server;

	@Override
	public void testRunStarted(Description description) throws Exception {
		int port = StubServer.port();
		try (Socket s = new Socket()) {
			s.connect(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 500);
			return;
		} catch (Exception notListening) {
			server = StubServer.start(port, StubServer.seedPath());
		}
	}

	@Override
	public void testRunFinished(Result result) {
		if (server != null) {
			server.stop();
			server = null;
		}
	}
}
