/*
 * Plays bundled alarm and ring sounds through one shared SoundPool, which allows up to 10 streams
 * at once. Keys 1 to 10 map to the sample IDs returned by load. The play methods scale volume to
 * the current media-stream level and return a stream ID, which stopSound needs later.
 */
package com.sl.fdq.utils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.media.AudioManager;
import android.media.SoundPool;

import com.quavidex.smartkey.R;

import java.util.HashMap;

public class RingUtil {
	/**
	 * This is created once by getInstance. The pool itself is static, so even a direct constructor
	 * call does not reload the sounds.
	 */
	private static RingUtil mInstance = null;
	private static SoundPool soundPool;
	private static HashMap<Integer, Integer> soundPoolMap;

	public static synchronized RingUtil getInstance(Context context) {
		if (mInstance == null) {
			mInstance = new RingUtil(context);
		}
		return mInstance;
	}

	@SuppressLint("UseSparseArrays")
	public RingUtil(Context context) {
		if (soundPool == null) {
			soundPool = new SoundPool(10, AudioManager.STREAM_MUSIC, 100);
			soundPoolMap = new HashMap<Integer, Integer>();
			// load returns immediately. Playing a key before its sample has finished decoding
			// gives no sound.
			soundPoolMap.put(1, soundPool.load(context, R.raw.alarm, 1));
			soundPoolMap.put(2, soundPool.load(context, R.raw.ring02, 2));
			soundPoolMap.put(3, soundPool.load(context, R.raw.ring03, 3));
			soundPoolMap.put(4, soundPool.load(context, R.raw.ring04, 4));
			soundPoolMap.put(5, soundPool.load(context, R.raw.ring05, 5));
			soundPoolMap.put(6, soundPool.load(context, R.raw.ring06, 6));
			soundPoolMap.put(7, soundPool.load(context, R.raw.ring07, 7));
			soundPoolMap.put(8, soundPool.load(context, R.raw.ring08, 8));
			soundPoolMap.put(9, soundPool.load(context, R.raw.ring09, 9));
			soundPoolMap.put(10, soundPool.load(context, R.raw.ring10, 10));
		}
	}

	public int playSound(int sound, int loop, Context con) {
		AudioManager mgr = (AudioManager) con
				.getSystemService(Context.AUDIO_SERVICE);
		float streamVolumeCurrent = mgr
				.getStreamVolume(AudioManager.STREAM_MUSIC);
		float streamVolumeMax = mgr
				.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
		// For example, a current level of 6 on a maximum of 15 gives a volume of 0.4. At level 0
		// the sound is silent.
		float volume = streamVolumeCurrent / streamVolumeMax;
		// A key outside 1 to 10 gets null from the map, and unboxing it throws
		// NullPointerException. A loop of -1 repeats forever and 0 plays once.
		return soundPool.play(soundPoolMap.get(sound), volume, volume, 1, loop,
				1f);

	}

	public int playSound(int loop, Context con) {
		AudioManager mgr = (AudioManager) con
				.getSystemService(Context.AUDIO_SERVICE);
		float streamVolumeCurrent = mgr
				.getStreamVolume(AudioManager.STREAM_MUSIC);
		float streamVolumeMax = mgr
				.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
		float volume = streamVolumeCurrent / streamVolumeMax;

		// This passes sample ID 1 directly to the pool rather than looking it up in the map.
		return soundPool.play(1, volume, volume, 1, loop, 1f);

	}

	public void stopSound(int streamID) {
		// This takes the stream ID returned by playSound, not the key or the sample ID.
		soundPool.stop(streamID);
	}
}
