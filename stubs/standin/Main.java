package standin;

import java.io.IOException;
import java.io.InputStream;
import java.net.URI;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/** Starts the stand-in app server: {@code java -cp <classes> standin.Main [port]} (default 18601). */
public class Main {
	private static AppEndpoints started;
	/** the offer wall stand-in of com.evlarel.publisher (see {@link WallEndpoints}) */
	public static WallEndpoints wall;

	public static void main(String[] args) throws IOException {
		System.out.println(start(args.length > 0 ? Integer.parseInt(args[0]) : 18601).host);
	}

	static AppEndpoints start(int port) throws IOException {
		AppServer server = new AppServer(port);
		Accounts accounts = new Accounts();
		AppEndpoints app = AppEndpoints.register(server, accounts);
		GameEndpoints.register(server, accounts);
		wall = WallEndpoints.register(server);
		PluginEndpoints.register(server);
		server.on("standin", r -> AppServer.Reply.text("standin"));
		server.start();
		return app;
	}

	/**
	 * For tests: one stand-in per JVM on the port of the system property "pcdd.host" (default http://127.0.0.1:18601/).
	 * Returns the shared state when started here; null when a stand-in already answers on that port (e.g. one started
	 * from another class loader).
	 */
	public static synchronized AppEndpoints ensureStarted() {
		if (started != null) {
			return started;
		}
		URI host = URI.create(System.getProperty("pcdd.host", "http://127.0.0.1:18601/"));
		try {
			started = start(host.getPort());
			return started;
		} catch (IOException e) {
			try (InputStream in = new URL(host.resolve("standin").toString()).openStream()) {
				if ("standin".equals(new String(in.readAllBytes(), StandardCharsets.UTF_8))) {
					return null;
				}
			} catch (IOException notStandin) {
				e.addSuppressed(notStandin);
			}
			throw new IllegalStateException("port " + host.getPort() + " is taken by something else", e);
		}
	}
}
