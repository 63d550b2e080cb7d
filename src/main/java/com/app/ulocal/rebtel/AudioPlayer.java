/*
 * Each tone keeps at most one MediaPlayer in its field. Play releases any player already there
 * before creating a looping one, and stop releases it and sets the field to null, so repeated play
 * calls never leave two players sounding.
 */
package com.app.ulocal.rebtel;

import android.content.Context;
import android.media.MediaPlayer;

import com.app.ulocal.R;

/**
 * Loops the progress tone of an outgoing call and the ringing of an incoming one. Stopping a tone
 * that does not play does nothing.
 */
public class AudioPlayer {

	private final Context context;
	private MediaPlayer progressTone;
	private MediaPlayer ringtone;

	public AudioPlayer(Context context) {
		// The application context keeps the players from holding on to a finished activity.
		this.context = context.getApplicationContext();
	}

	public void playProgressTone() {
		stopProgressTone();
		progressTone = loop(R.raw.progress_tone);
	}

	public void stopProgressTone() {
		progressTone = release(progressTone);
	}

	public void playRingtone() {
		stopRingtone();
		ringtone = loop(R.raw.phone_loud1);
	}

	public void stopRingtone() {
		ringtone = release(ringtone);
	}

	/**
	 * MediaPlayer.create gives null when the tone cannot be prepared; then nothing plays.
	 */
	private MediaPlayer loop(int toneId) {
		MediaPlayer player = MediaPlayer.create(context, toneId);
		if (player != null) {
			player.setLooping(true);
			player.start();
		}
		return player;
	}

	private MediaPlayer release(MediaPlayer player) {
		if (player != null) {
			player.stop();
			player.release();
		}
		// Returning null lets each stop method clear its field in the same assignment.
		return null;
	}
}
