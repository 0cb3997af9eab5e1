package server;

import static org.robolectric.Shadows.shadowOf;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.media.AudioManager;
import android.os.Process;

import org.robolectric.shadows.ShadowMediaPlayer;

/**
 * The phone's side of notices, for the start and the tests: it puts the app's process in the background or the
 * foreground (as the activity manager reports it), gives the phone a notification sound that plays at half
 * volume, and reads the notifications shown and the sounds played.
 */
public final class StatusBar {
	private static final List<ShadowMediaPlayer> players = new CopyOnWriteArrayList<ShadowMediaPlayer>();

	private StatusBar() {
	}

	/** The user leaves the app (true) or comes back to it (false). */
	public static void background(boolean background) {
		ActivityManager.RunningAppProcessInfo process = new ActivityManager.RunningAppProcessInfo(
				Device.app().getPackageName(), Process.myPid(), null);
		process.importance = background ? ActivityManager.RunningAppProcessInfo.IMPORTANCE_BACKGROUND
				: ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND;
		List<ActivityManager.RunningAppProcessInfo> processes = new ArrayList<ActivityManager.RunningAppProcessInfo>();
		processes.add(process);
		shadowOf((ActivityManager) Device.app().getSystemService(Context.ACTIVITY_SERVICE)).setProcesses(processes);
		AudioManager audio = (AudioManager) Device.app().getSystemService(Context.AUDIO_SERVICE);
		audio.setStreamVolume(AudioManager.STREAM_NOTIFICATION,
				audio.getStreamMaxVolume(AudioManager.STREAM_NOTIFICATION) / 2, 0);
		players.clear();
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(500, 0));
		ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));
	}

	/** The text of each notification shown, in the order posted. */
	public static List<String> notifications() {
		List<String> texts = new ArrayList<String>();
		NotificationManager manager = (NotificationManager) Device.app().getSystemService(Context.NOTIFICATION_SERVICE);
		for (Notification notification : shadowOf(manager).getAllNotifications()) {
			texts.add(String.valueOf(notification.extras.getCharSequence(Notification.EXTRA_TEXT)));
		}
		return texts;
	}

	/** How many sounds the app has started since background(...), a sound played to its end and released too. */
	public static int played() {
		int n = 0;
		for (ShadowMediaPlayer player : players) {
			if (player.getState() == ShadowMediaPlayer.State.STARTED
					|| player.getState() == ShadowMediaPlayer.State.PLAYBACK_COMPLETED
					|| player.getState() == ShadowMediaPlayer.State.END && player.getCurrentPositionRaw() > 0) {
				n++;
			}
		}
		return n;
	}

	/** How many of the players made since background(...) the app has released. */
	public static int released() {
		int n = 0;
		for (ShadowMediaPlayer player : players) {
			if (player.getState() == ShadowMediaPlayer.State.END) {
				n++;
			}
		}
		return n;
	}
}
