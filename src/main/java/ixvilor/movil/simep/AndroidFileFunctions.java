/*
 * Reads and writes small text files in the app's private files directory. getFileValue reads a
 * whole file line by line and returns its text, or null if opening or reading throws.
 * appendFileValue and setFileValue both hand off to writeToFile. writeToFile writes only when
 * external storage reports as mounted and writable, and uses the mode only to choose between
 * appending and overwriting.
 */
package ixvilor.movil.simep;

import android.content.Context;
import android.os.Environment;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;

public class AndroidFileFunctions {

	public static String getFileValue(String file, Context context) {
		// Stays null if an IOException occurs at any point, so callers get null rather than
		// partial text.
		String outString = null;

		try {
	         StringBuffer outStringBuf = new StringBuffer();
	         String inputLine = "";

	         InputStreamReader isr = null;

	         FileInputStream fIn = context.openFileInput(file);
	         isr = new InputStreamReader(fIn);

	         /* BufferedReader allows reading the file line by line. */
	         BufferedReader inBuff = new BufferedReader(isr);

	         while ((inputLine = inBuff.readLine()) != null) {
	            outStringBuf.append(inputLine);
	            // readLine strips line terminators, so one is added back; even a file with no
	            // trailing newline comes back ending in "\n".
	            outStringBuf.append("\n");
	         }

	         inBuff.close();
	         outString = outStringBuf.toString();
		} catch (IOException ioe) { }

		return outString;
	}
	
	public static boolean appendFileValue(String filename, String value, Context context){
		return writeToFile(filename, value, context, Context.MODE_APPEND);
	}
	
	public static boolean setFileValue(String filename, String value, Context context){
		// Passing MODE_WORLD_READABLE makes writeToFile overwrite the file, because only
		// MODE_APPEND turns on appending.
		return writeToFile(filename, value, context, Context.MODE_WORLD_READABLE);
	}

	public static boolean writeToFile(String filename, String value, Context context, int WRITE_OR_APPEND_MODE) {
		boolean ok = false;
		String state = Environment.getExternalStorageState();
        boolean mExternalStorageAvailable = false;
        boolean mExternalStorageWriteable = false;
        // Writable only in the MEDIA_MOUNTED state; MEDIA_MOUNTED_READ_ONLY counts as available
        // but not writable, and any other state skips the write and returns false.
        if (Environment.MEDIA_MOUNTED.equals(state)) {
            mExternalStorageAvailable = mExternalStorageWriteable = true;
        } else if (Environment.MEDIA_MOUNTED_READ_ONLY.equals(state)) {
            mExternalStorageAvailable = true;
            mExternalStorageWriteable = false;
        } else {
            mExternalStorageAvailable = mExternalStorageWriteable = false;
        }

        // only write when external storage is available and writeable
        if(mExternalStorageAvailable==true && mExternalStorageWriteable == true){
	        // The target lies in getFilesDir(), the directory used by openFileInput and
	        // deleteFile, so getFileValue can read back what is written here.
	        File path = context.getFilesDir();
	        File file = new File(path, filename);

			// Any mode other than these three returns false without touching the file.
			if(WRITE_OR_APPEND_MODE!=Context.MODE_WORLD_READABLE && 
					WRITE_OR_APPEND_MODE!=Context.MODE_WORLD_WRITEABLE && 
					WRITE_OR_APPEND_MODE!=Context.MODE_APPEND)
				return ok;

			FileOutputStream fos;
			try {
				// The flag is true only for MODE_APPEND; the world-readable and world-writable
				// modes both truncate the file before writing.
				fos = new FileOutputStream(file, WRITE_OR_APPEND_MODE==Context.MODE_APPEND);
				fos.write(value.getBytes());
				fos.close();
			} catch (IOException e) {
				return ok;
			}
			ok = true;
        }
		
		return ok;
	}
	
	public static void deleteFile(String filename, Context context){
	   context.deleteFile(filename);
	}
}
