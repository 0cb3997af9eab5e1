/*
 * Posts a status-bar notification for a message text and plays the default notification sound.
 * NotificationManager posts each message under a new id, opens the login screen when tapped, and
 * stores the system manager in MyApplication. ring plays the sound once on the notification
 * stream. The two are separate calls, so a caller that wants both must call each.
 */
package com.misanix.teacher.utils;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.RingtoneManager;
import android.net.Uri;
import android.support.v4.app.NotificationCompat;

import com.misanix.teacher.activity.LoginActivity;
import com.misanix.teacher.application.MyApplication;

public class NotificationVoice {
	/**
	 * Starts at 0 and is incremented before each post, so ids run 1, 2, 3 and notifications stack
	 * instead of replacing one another.
	 */
	private static int index = 0;

	@SuppressWarnings("deprecation")
	public static void NotificationManager(Context context, String Msg) {

		try {
			index++;

			NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(
					context);
			Intent intent = new Intent(context, LoginActivity.class);
			// Request code 0 with FLAG_UPDATE_CURRENT makes every notification share one
			// PendingIntent that opens LoginActivity.
			PendingIntent nextpi = PendingIntent.getActivity(context, 0,
					intent, PendingIntent.FLAG_UPDATE_CURRENT);
			mBuilder.setContentIntent(nextpi);
			mBuilder.setOngoing(false)
					.setTicker("有一条新消息")
					.setContentTitle("校园通教师端")
					.setContentText(Msg)
					.setSmallIcon(context.getApplicationInfo().icon);
			NotificationManager manager = (NotificationManager) context
					.getSystemService(Context.NOTIFICATION_SERVICE);

			MyApplication.notificationManager = manager;
			manager.notify(index, mBuilder.build());

		} catch (Exception e) {
			// Any failure, such as a null context, drops the notification silently.
			return;
		}

	}

	public static void ring(Context context) {
		MediaPlayer mMediaPlayer = null;
		try {
			// Uses the device's default notification sound.
			Uri misuc = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
			mMediaPlayer = new MediaPlayer();
			mMediaPlayer.setDataSource(context, misuc);
			AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
			int currentVolume = audioManager.getStreamVolume(AudioManager.STREAM_NOTIFICATION);
			// At volume 0 the player is never prepared or started, so nothing plays. It is released
			// then, or once the sound has played.
			if (currentVolume != 0) {
				mMediaPlayer.setAudioStreamType(AudioManager.STREAM_NOTIFICATION);
				mMediaPlayer.setLooping(false);
				mMediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
					@Override
					public void onCompletion(MediaPlayer mp) {
						// Frees the player after a single play, since looping is off.
						mp.release();
					}
				});
				mMediaPlayer.prepare();
				mMediaPlayer.start();
			} else {
				mMediaPlayer.release();
			}
		} catch (Exception e) {
			e.printStackTrace();
			// On any failure the player is released, so it does not stay allocated.
			if (mMediaPlayer != null) {
				mMediaPlayer.release();
			}
		}

	}
}
