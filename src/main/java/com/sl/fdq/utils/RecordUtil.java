package com.sl.fdq.utils;

import android.content.Context;
import android.media.MediaRecorder;
import android.os.Environment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Sound recordings of the double press, one file each under RECORD_DIR on the external storage.
 * It needs no context, so the service may ask for it before it has one.
 */
public class RecordUtil {
	private static final String RECORD_DIR = "SmartKeyRecord";
	private static RecordUtil mInstance = null;
	private MediaRecorder mRecorder;
	private FileOutputStream mOut;

	public static synchronized RecordUtil getInstance(Context context) {
		if (mInstance == null) {
			mInstance = new RecordUtil();
		}
		return mInstance;
	}

	private File getDir() {
		return new File(Environment.getExternalStorageDirectory(), RECORD_DIR);
	}

	/**
	 * Starts recording the microphone into a new file named by the time, e.g. 20240101_120000.m4a.
	 */
	public void startVoice() {
		File dir = getDir();
		dir.mkdirs();
		File file = new File(dir, new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date()) + ".m4a");
		try {
			mOut = new FileOutputStream(file);
			mRecorder = new MediaRecorder();
			mRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
			mRecorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
			mRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
			mRecorder.setOutputFile(mOut.getFD());
			mRecorder.prepare();
			mRecorder.start();
		} catch (Exception e) {
			// No microphone or no room: nothing is recorded and no empty file is left.
			e.printStackTrace();
			stopVoice();
			file.delete();
		}
	}

	/**
	 * Stops the recording and releases the recorder. stop() fails when nothing was recorded yet;
	 * the file is kept as it is then.
	 */
	public void stopVoice() {
		if (mRecorder != null) {
			try {
				mRecorder.stop();
			} catch (RuntimeException e) {
				e.printStackTrace();
			}
			mRecorder.release();
			mRecorder = null;
		}
		if (mOut != null) {
			try {
				mOut.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
			mOut = null;
		}
	}

	/**
	 * The paths of the recordings, one per file in the recordings folder.
	 */
	public List<String> getFileDir() {
		List<String> paths = new ArrayList<String>();
		File[] files = getDir().listFiles();
		if (files != null) {
			for (File file : files) {
				if (file.isFile()) {
					paths.add(file.getPath());
				}
			}
		}
		return paths;
	}
}
