/*
 * Reads an InputStream to its end into memory in 4096-byte chunks and returns the contents decoded
 * as UTF-8.
 */
package cemm.vmc.app.util;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class IOUtil {
	/**
	 * Reads the whole stream as UTF-8 text and closes it.
	 */
	static public String convertStreamToString(InputStream is) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buf = new byte[4096];
		int n;
		try {
			while ((n = is.read(buf)) != -1) {
				out.write(buf, 0, n);
			}
		} finally {
			// The stream is closed even when a read throws.
			is.close();
		}
		return out.toString("UTF-8");
	}
}
