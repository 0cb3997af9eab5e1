package server;

import static org.robolectric.Shadows.shadowOf;

import java.nio.file.Files;
import java.nio.file.Path;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.provider.MediaStore;

import org.robolectric.shadows.ShadowNetworkInfo;

import com.misanix.teacher.activity.CompileActivity;

/**
 * The chat area's acts in the start: other users' messages through the chat stand-ins, the phone's camera app and
 * network switch, and the member grid nothing in the app opens.
 */
public final class ChatActs {
	private ChatActs() {
	}

	/** "FROM TO KIND VALUE": TO is a user id or g&lt;group id&gt;; KIND word, emotion, picture FILE, voice FILE SECONDS. */
	static void send(String args) throws Exception {
		String[] w = args.trim().split("\\s+", 4);
		boolean group = w[1].startsWith("g");
		long to = Long.parseLong(group ? w[1].substring(1) : w[1]);
		String[] content;
		if ("picture".equals(w[2])) {
			content = new String[] {"picture", StandIns.images.url() + StandIns.images.put(Files.readAllBytes(Path.of(w[3])))};
		} else if ("voice".equals(w[2])) {
			String[] v = w[3].split("\\s+");
			String name = StandIns.files.put(Files.readAllBytes(Path.of(v[0])), ".amr");
			content = new String[] {"voice", "{\"code\":\"1\",\"groupName\":\"group1\",\"fileName\":\"" + name + "\"}",
					"voiceDuration", v[1]};
		} else {
			content = new String[] {w[2], w[3]};
		}
		Start.out.println(StandIns.chat.send(w[0], group ? 2 : 1, to, content) ? "sent" : "refused");
	}

	/** "#RRGGBB": the phone's camera app answers the app's last picture request with a picture of that colour. */
	static void snap(String args) {
		Bitmap picture = Bitmap.createBitmap(320, 240, Bitmap.Config.ARGB_8888);
		picture.eraseColor(Color.parseColor(args.trim()));
		for (int i = Device.otherIntents.size() - 1; i >= 0; i--) {
			if (MediaStore.ACTION_IMAGE_CAPTURE.equals(Device.otherIntents.get(i).getAction())) {
				shadowOf(Device.top()).receiveResult(Device.otherIntents.remove(i), Activity.RESULT_OK,
						new Intent().putExtra("data", picture));
				return;
			}
		}
		Start.out.println("no picture was asked for");
	}

	/** "on" or "off": the phone's network, announced as the system does; the chat link goes and comes with it. */
	public static void net(String args) {
		Context app = Device.app();
		boolean on = "on".equals(args.trim());
		StandIns.chat.link(on);
		shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(
				ShadowNetworkInfo.newInstance(on ? NetworkInfo.DetailedState.CONNECTED : NetworkInfo.DetailedState.DISCONNECTED,
						ConnectivityManager.TYPE_WIFI, 0, true, on ? NetworkInfo.State.CONNECTED : NetworkInfo.State.DISCONNECTED));
		app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
	}

	/** "GROUPID": opens the group's member grid (CompileActivity, which nothing in the app opens). */
	static void members(String args) {
		Device.top().startActivity(new Intent(Device.app(), CompileActivity.class).putExtra("type", 2)
				.putExtra("groupId", Long.parseLong(args.trim())));
	}
}
