package com.zallevia.touch.android.utils;

import android.content.Context;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.util.UUID;

/**
 * One id per installation of the app: a UUID written once in a private file, then read back on
 * every call. Unlike Prefs.DBId, a database reset keeps it.
 */
public class Installation {

	private static final String INSTALLATION = "INSTALLATION";
	private static String installationId = null;

	public static synchronized String id(Context context) {
		if (installationId == null) {
			File file = new File(context.getFilesDir(), INSTALLATION);
			try {
				if (!file.exists()) {
					write(file, UUID.randomUUID().toString());
				}
				installationId = read(file);
			} catch (IOException e) {
				throw new RuntimeException(e);
			}
		}
		return installationId;
	}

	private static String read(File file) throws IOException {
		RandomAccessFile in = new RandomAccessFile(file, "r");
		try {
			byte[] bytes = new byte[(int) in.length()];
			in.readFully(bytes);
			return new String(bytes, "UTF-8");
		} finally {
			Closer.close(in);
		}
	}

	private static void write(File file, String value) throws IOException {
		OutputStream out = new FileOutputStream(file);
		try {
			out.write(value.getBytes("UTF-8"));
		} finally {
			Closer.close(out);
		}
	}

}
