/*
 * Robolectric tests of AndroidFileFunctions that write, append, read and delete a named file, and
 * check that a missing file reads as null.
 */
package ixvilor.movil.simep;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.os.Environment;

import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AndroidFileFunctionsTest {
	Context context = RuntimeEnvironment.getApplication();

	@Test
	public void loEscritoSeLeePorElMismoNombre() throws Exception {
		// External storage is reported as mounted for this test.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		assertTrue(AndroidFileFunctions.setFileValue("trampas.txt", "uno\n", context));
		assertTrue(AndroidFileFunctions.appendFileValue("trampas.txt", "dos\n", context));
		assertEquals("uno\ndos\n", AndroidFileFunctions.getFileValue("trampas.txt", context));
	}

	@Test
	public void leeYBorraDelAlmacenamientoPrivado() throws Exception {
		// A file that does not exist yet reads as null.
		assertNull(AndroidFileFunctions.getFileValue("config.txt", context));
		try (FileOutputStream out = context.openFileOutput("config.txt", Context.MODE_PRIVATE)) {
			out.write("a\nb".getBytes());
		}
		// The file was written with no final newline, yet each line comes back followed by "\n",
		// so "a\nb" reads as "a\nb\n".
		assertEquals("a\nb\n", AndroidFileFunctions.getFileValue("config.txt", context));
		AndroidFileFunctions.deleteFile("config.txt", context);
		assertNull(AndroidFileFunctions.getFileValue("config.txt", context));
	}
}
