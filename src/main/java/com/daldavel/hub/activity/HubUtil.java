package com.daldavel.hub.activity;

import java.io.File;

public class HubUtil {
	/**
	 * Deletes the file, or the folder with all that is in it.
	 */
	public static void deleteFolder(File f) {
		File[] files = f.listFiles();
		if(files != null){
			for(File child : files)
				deleteFolder(child);
		}
		f.delete();
	}
}
