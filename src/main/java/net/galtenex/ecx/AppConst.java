package net.galtenex.ecx;

import android.os.Environment;

/**
 * App-wide constants.
 */
public class AppConst {
	/**
	 * Root folder of the app's files on external storage, ending with "/"; photos go under its
	 * "img/" folder.
	 */
	public static final String FILEPATH = Environment.getExternalStorageDirectory()
			.getAbsolutePath() + "/ecx/";
}
