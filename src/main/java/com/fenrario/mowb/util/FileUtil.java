/*
 * Reads a whole stream into one byte array, 4096 bytes per read, until read returns -1.
 */
package com.fenrario.mowb.util;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class FileUtil {

	/** Reads the stream to its end. */
	public static byte[] readStream(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[4096];
		for (int n; (n = in.read(buffer)) != -1;) {
			// Only n bytes are copied, since a read may fill just part of the buffer.
			out.write(buffer, 0, n);
		}
		return out.toByteArray();
	}
}
