/*
 * Robolectric test that, after initLog runs on the application, each saveLog call appends its
 * message as one newline-terminated line to MAC AUDIO/Log/log.txt under external storage.
 */
package com.rendara;

import android.os.Environment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.nio.file.Files;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class MACAUDIOApplicationTest {

	@Test
	public void saveLogAppendsLinesOnceInitLogOpenedTheFile() throws Exception {
		// Storage is marked mounted before initLog runs, because this test needs the file to exist
		// under the external storage directory.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		((MACAUDIOApplication) RuntimeEnvironment.getApplication()).initLog();
		MACAUDIOApplication.saveLog("link up");
		MACAUDIOApplication.saveLog("link down");
		File log = new File(Environment.getExternalStorageDirectory(), "MAC AUDIO/Log/log.txt");
		// Two calls give exactly two lines in call order, each ending in a newline, with nothing
		// written before them.
		assertEquals("link up\nlink down\n", new String(Files.readAllBytes(log.toPath())));
	}
}
