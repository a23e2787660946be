/*
 * Opens a text log under the external storage directory when debugging is switched on, and gives
 * any code a static way to write lines to it. The output stream lives in a static field, so
 * saveLog writes nothing until initLog has opened it.
 */
package com.rendara;

import android.app.Application;
import android.os.Environment;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

public class MACAUDIOApplication extends Application {
	private static final boolean Debug = false;
	private static final String file = "protocal_record";

	private static FileInputStream fis;
	private static FileOutputStream fos;

	@Override
	public void onCreate() {
		super.onCreate();
		// Debug is a false constant, so onCreate opens nothing and saveLog writes only if initLog
		// is called some other way.
		if (Debug) {
			initLog();
		}
	}

	public void initLog() {

		String logFilePath = null;
		String sdcardStatus = Environment.getExternalStorageState();
		// When external storage is not mounted, logFilePath stays null, no stream is opened and
		// later saveLog calls do nothing.
		if (sdcardStatus.equals(Environment.MEDIA_MOUNTED)) {
			String saveDirPath = Environment.getExternalStorageDirectory()
					.getAbsolutePath()
					+ "/MAC AUDIO/Log/";
			File saveFolder = new File(saveDirPath);
			if (!saveFolder.exists()) {
				saveFolder.mkdirs();
			}
			logFilePath = saveDirPath + "log.txt";
		}
		if (logFilePath != null) {

			File f = new File(logFilePath);
			try {
				if (!f.exists()) {
					f.createNewFile();
				}

				// FileOutputStream without an append flag truncates log.txt, so each initLog call
				// starts with an empty file.
				fos = new FileOutputStream(f);
				fis = new FileInputStream(f);
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Appends the line to the log file that initLog opened; does nothing before that.
	 */
	public static void saveLog(String msg) {
		if (fos != null) {
			try {
				fos.write((msg + "\n").getBytes());
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}
}
