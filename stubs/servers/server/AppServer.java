package server;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

/**
 * Stand-in for the app server (DDWXUrl.app_url): the splash ad of the token's school (seed "ads"), the version
 * check of the current release (seed "release") and its apk, the device info upload, and the seed files (ad images
 * and pages, avatars = the users' "picture", the apk) under files/. The camera and bus endpoints are added to it
 * with handle(path, handler).
 */
public class AppServer extends HttpStandIn {
	public static final String VERSION_PATH = "app/upgradeByNameAndType";
	/** Device info uploaded per token: token, phoneModel, system, version. */
	public final Map<String, Map<String, String>> deviceInfo = new ConcurrentHashMap<String, Map<String, String>>();
	/** The school buses (seed "buses"). */
	public final Buses buses;

	public AppServer(JsonObject seed) throws IOException {
		super(seed);
		handle("ad/ad", this::ad);
		handle(VERSION_PATH, this::version);
		handle("app/uploadInfo", this::uploadInfo);
		buses = new Buses(this);
		handle("track/getBusAttendanceByTeacherId", buses::attendance);
		handle("track/getBusesStatusBySchoolId", buses::statuses);
		handle("track/getBusLocationByMachineId", buses::location);
		handle("track/getBusHistoriesByMachineId", buses::histories);
		handle("track/getBusTrackByTrackId", buses::track);
	}

	/** {state:1, ad:{transition, type, resource, url}} for the ad of the token's school, else {state:0}. */
	private Object ad(Request request) {
		JsonObject answer = new JsonObject();
		JsonObject user = request.user();
		JsonObject ad = null;
		for (JsonElement e : seed.getAsJsonArray("ads")) {
			if (user != null && e.getAsJsonObject().get("schoolId").getAsString().equals(user.get("schoolId").getAsString())) {
				ad = e.getAsJsonObject();
			}
		}
		answer.addProperty("state", ad != null ? 1 : 0);
		if (ad != null) {
			JsonObject out = new JsonObject();
			out.addProperty("transition", ad.get("transition").getAsInt());
			out.addProperty("type", ad.get("type").getAsInt());
			out.addProperty("resource", fileUrl(ad.get("resource").getAsString()));
			String url = ad.get("url").getAsString();
			out.addProperty("url", url.isEmpty() ? "" : fileUrl(url));
			answer.add("ad", out);
		}
		return answer;
	}

	/** The stored release when the request names its platform (name, type); its apk is served by GET appPath. */
	private Object version(Request request) {
		JsonObject release = seed.getAsJsonObject("release");
		if (!release.get("name").getAsString().equals(request.param("name"))
				|| !release.get("type").getAsString().equals(request.param("type"))) {
			return null;
		}
		JsonObject answer = new JsonObject();
		for (String key : new String[] {"versionCode", "content", "force", "phone"}) {
			answer.add(key, release.get(key));
		}
		answer.addProperty("appPath", fileUrl(release.get("apk").getAsString()));
		return answer;
	}

	/** Records the device info against a known token: {state:1}, or {state:0} for an unknown token. */
	private Object uploadInfo(Request request) {
		JsonObject answer = new JsonObject();
		if (request.user() != null) {
			Map<String, String> info = new HashMap<String, String>();
			for (String key : new String[] {"token", "phoneModel", "system", "version"}) {
				info.put(key, request.param(key));
			}
			deviceInfo.put(request.param("token"), info);
		}
		answer.addProperty("state", request.user() != null ? 1 : 0);
		return answer;
	}
}
