package com.daldavel.hub.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.ByteArrayOutputStream;
import java.io.File;

public class Util {
	/**
	 * The file's image, or null when the file is missing or holds no image.
	 */
	public static Bitmap decodeFile(File f) {
		return BitmapFactory.decodeFile(f.getPath());
	}

	/**
	 * The bitmap as PNG bytes, or null for a null bitmap.
	 */
	public static byte[] getByteArrFromBitmap(Bitmap bm) {
		if(bm == null) return null;
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		bm.compress(Bitmap.CompressFormat.PNG, 0, bos);
		return bos.toByteArray();
	}
}
