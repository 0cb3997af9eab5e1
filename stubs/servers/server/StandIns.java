package server;

import java.io.IOException;
import java.util.List;

import com.google.gson.JsonObject;
import com.misanix.teacher.utils.DDWXUrl;
import com.welmenia.Request.HttpServerRequest;

/**
 * Starts every stand-in server on loopback, once per JVM (per Robolectric sandbox), and points the app at them by
 * setting the public static fields of DDWXUrl (and HttpServerRequest); the constants in the code stay as written.
 * The start and the tests call start().
 */
public final class StandIns {
	/** The seed data every server shares (stubs/seed.json, loaded once). */
	public static JsonObject seed;
	public static AppServer app;
	public static PushServer push;
	/** The video servers: cameras (seed "cameras"), the media server, a control server and the master. */
	public static Cameras cameras;
	public static MediaServer media;
	public static MasterServer master;

	private StandIns() {
	}

	public static synchronized void start() {
		try {
			if (seed == null) {
				seed = Seed.load();
				app = new AppServer(seed);
				push = new PushServer(seed);
				// Other stand-in servers start here, one line each, e.g. chat = new ChatServer(seed);
				cameras = new Cameras(seed);
				media = new MediaServer(cameras).start();
				master = new MasterServer(List.of(new ControlServer(cameras, media, 20).start())).start();
				app.handle("camera/getCameraByTeacherId", r -> cameras.list(r, media));
				app.handle("camera/getCameraBySchoolId", r -> cameras.list(r, media));
			}
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
		DDWXUrl.app_url = app.url();
		DDWXUrl.detection_versions = app.url() + AppServer.VERSION_PATH;
		// Fixed from app_url when DDWXUrl loads, so set as well.
		DDWXUrl.linkman_contacts = app.url() + "camera/getCameraByTeacherId?";
		DDWXUrl.play_list_port = app.url() + "camera/getCameraBySchoolId?";
		HttpServerRequest.HTTP_PATH[0] = master.url();
		// Hosts not stood in yet point at a closed loopback port, so no outside host is contacted; each area
		// replaces its line with its server's address (the push server also sets DDWXUrl.publicKey; the chat
		// server DDWXUrl.chatIp and chatPort, left as they are until then: a refused chat connection makes the
		// app's connect loop spin without a pause, MinaClients.connect toasting off the main thread).
		String none = "http://127.0.0.1:9/";
		DDWXUrl.uploading_icon = none; // image server
		DDWXUrl.uploading_vodia = none; // file server
		DDWXUrl.download_voice = none;
		DDWXUrl.allocServer = push.allotUrl();
		DDWXUrl.publicKey = push.publicKey();
		DDWXUrl.play_carmera = none; // read by no code
	}

	/** The login data the HTML5 page hands over for a seed user (LoginUserModelData): picture becomes a URL. */
	public static String loginJson(String chatUserId) {
		start();
		JsonObject user = Seed.user(seed, chatUserId).deepCopy();
		user.addProperty("picturePath", app.fileUrl(user.remove("picture").getAsString()));
		return user.toString();
	}
}
