/*
 * Title-cases text by upper-casing the first letter of each space-separated word, lower-casing the
 * rest, and joining the words with spaces.
 */
package cemm.vmc.app.util;

public class StringUtil {
	static public String capitalizeWords(String value) {
		value = value.trim();

		// Runs of spaces produce empty parts, which capitalizeWord returns unchanged, so "a  b"
		// becomes "A  B" with both spaces kept.
		String[] parts = value.split(" ");

		String result = "";

		for (String p : parts) {
			p = p.trim();

			result += StringUtil.capitalizeWord(p) + " ";
		}

		return result.trim();

	}

	static public String capitalizeWord(String value) {
		if (value.length() != 0) {
			value = value.substring(0, 1).toUpperCase()
					+ value.substring(1).toLowerCase();
		}

		return value;
	}
}
