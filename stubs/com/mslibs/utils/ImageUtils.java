// Replacement, written from its callers, for the in-house mslibs library: shrinks a picture before upload.
package com.mslibs.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.FileOutputStream;
import java.io.IOException;

public class ImageUtils {

	// Scales so the longer side is at most maxDim and writes a JPEG; pathInput may equal pathOutput.
	public static void resampleImageAndSaveToNewLocation(String pathInput, String pathOutput, int maxDim) throws IOException {
		Bitmap bmp = BitmapFactory.decodeFile(pathInput);
		if (bmp == null) {
			throw new IOException("cannot decode " + pathInput);
		}
		int w = bmp.getWidth();
		int h = bmp.getHeight();
		int longer = Math.max(w, h);
		if (longer > maxDim) {
			float scale = (float) maxDim / longer;
			bmp = Bitmap.createScaledBitmap(bmp, Math.round(w * scale), Math.round(h * scale), true);
		}
		FileOutputStream out = new FileOutputStream(pathOutput);
		bmp.compress(Bitmap.CompressFormat.JPEG, 90, out);
		out.close();
	}
}
