package server;

import java.io.IOException;

import com.google.gson.JsonObject;
import com.misanix.teacher.utils.DDWXUrl;

/**
 * Starts every stand-in server on loopback, once per JVM (per Robolectric sandbox), and points the app at them by
 * setting the public static fields of DDWXUrl (and HttpServerRequest); the constants in the code stay as written.
 * The start and the tests call start().
 */
public final class StandIns {
	/** The seed data every server shares (stubs/seed.json, loaded once). */
	public static JsonObject seed;
	public static AppServer app;

	private StandIns() {
	}

	public static synchronized void start() {
		try {
			if (seed == null) {
				seed = Seed.load();
				app = new AppServer(seed);
				// Other stand-in servers start here, one line each, e.g. chat = new ChatServer(seed);
			}
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
		DDWXUrl.app_url = app.url();
		DDWXUrl.detection_versions = app.url() + AppServer.VERSION_PATH;
		// Fixed from app_url when DDWXUrl loads, so set as well.
		DDWXUrl.linkman_contacts = app.url() + "camera/getCameraByTeacherId?";
		DDWXUrl.play_list_port = app.url() + "camera/getCameraBySchoolId?";
		// Other stand-ins point the app at themselves here: DDWXUrl.chatIp/chatPort, uploading_icon,
		// uploading_vodia, download_voice (chat, image and file servers); DDWXUrl.allocServer and
		// DDWXUrl.publicKey (push server); HttpServerRequest.HTTP_PATH[0] and DDWXUrl.play_carmera (video servers).
	}

	/** The login data the HTML5 page hands over for a seed user (LoginUserModelData): picture becomes a URL. */
	public static String loginJson(String chatUserId) {
		start();
		JsonObject user = Seed.user(seed, chatUserId).deepCopy();
		user.addProperty("picturePath", app.fileUrl(user.remove("picture").getAsString()));
		return user.toString();
	}
}
