package standin;

import standin.AppServer.Reply;
import standin.AppServer.Request;

import java.io.IOException;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Stand-in for the update server of com.drarivik's plugin updater (UpdateInqure), which can't be had: "get" on the
 * same AppServer (the updater's system property drarivik.update.host = the stand-in's host). Its state is one build
 * per module (version and file): module "dl", the H5 games plugin, at version 1. The multipart inquiry's "data" names
 * the module and the client's version: an older one gets status 1, the build's version and data (path, md5, size of
 * its file), else status 0. The files are served under "plugin/".
 */
public class PluginEndpoints {
	record Build(String version, byte[] file) {
	}

	private final Map<String, Build> builds = new ConcurrentHashMap<String, Build>();
	private final AppServer server;

	private PluginEndpoints(AppServer server) {
		this.server = server;
	}

	public static PluginEndpoints register(AppServer server) throws IOException {
		PluginEndpoints p = new PluginEndpoints(server);
		server.on("get", p::inquire);
		p.publish("dl", "1", AppEndpoints.apk("h5plugin", "1"));
		return p;
	}

	/** Makes file the module's current build. */
	void publish(String module, String version, byte[] file) {
		builds.put(module, new Build(version, file));
		server.on("plugin/" + module + ".apk", r -> Reply.file(r, builds.get(module).file(), "application/vnd.android.package-archive"));
	}

	Reply inquire(Request r) {
		String data = String.valueOf(r.get("data"));
		String module = field(data, "module");
		Build b = builds.get(module);
		if (b == null || AppEndpoints.compareVersions(field(data, "ver"), b.version()) >= 0) {
			return Reply.json("status", 0);
		}
		String file = AppServer.toJson(AppServer.obj("path", server.host + "plugin/" + module + ".apk",
				"md5", WallEndpoints.md5(b.file()), "size", b.file().length));
		return Reply.json("status", 1, "ver", b.version(), "flag", 2, "data", file);
	}

	/** A string field of the flat JSON object the client sends. */
	private static String field(String json, String key) {
		Matcher m = Pattern.compile("\"" + key + "\":\"([^\"]*)\"").matcher(json);
		return m.find() ? m.group(1) : "";
	}
}
