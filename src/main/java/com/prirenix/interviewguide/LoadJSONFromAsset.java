/*
 * Reads a whole bundled asset into a String by copying it in 4096-byte chunks and decoding once as
 * UTF-8 at the end, so multi-byte characters split across chunks still decode correctly; the
 * finally block closes the stream even when a read throws.
 */
package com.prirenix.interviewguide;

import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

/**
 * Reads a bundled asset whole, as UTF-8 text.
 */
public class LoadJSONFromAsset {

	public static String getFile(Context context, String assetName) throws IOException {
		InputStream in = context.getAssets().open(assetName);
		try {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			int read;
			while ((read = in.read(buffer)) != -1) {
				out.write(buffer, 0, read);
			}
			return new String(out.toByteArray(), StandardCharsets.UTF_8);
		} finally {
			in.close();
		}
	}
}
