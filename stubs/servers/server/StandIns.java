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
	public static ChatServer chat;
	public static ImageServer images;
	public static FileServer files;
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
				chat = new ChatServer(seed, app.fileUrl(""));
				images = new ImageServer();
				files = new FileServer();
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
		DDWXUrl.chatIp = "127.0.0.1";
		DDWXUrl.chatPort = chat.port();
		DDWXUrl.uploading_icon = images.url();
		DDWXUrl.uploading_vodia = files.url() + FileServer.UPLOAD.substring(1) + "?";
		DDWXUrl.download_voice = files.url();
		HttpServerRequest.HTTP_PATH[0] = master.url();
		DDWXUrl.allocServer = push.allotUrl();
		DDWXUrl.publicKey = push.publicKey();
		// Read by no code; a closed loopback port, so no outside host is named.
		DDWXUrl.play_carmera = "http://127.0.0.1:9/";
	}

	/** The login data the HTML5 page hands over for a seed user (LoginUserModelData): picture becomes a URL. */
	public static String loginJson(String chatUserId) {
		start();
		JsonObject user = Seed.user(seed, chatUserId).deepCopy();
		user.addProperty("picturePath", app.fileUrl(user.remove("picture").getAsString()));
		return user.toString();
	}
}
