/*
 * Narrows a long to an int only when its value fits, so 2147483648L throws
 * IllegalArgumentException instead of wrapping to a negative number.
 */
package cemm.vmc.app.util;

public class NumberUtil {
	static public int safeLongToInt(long l) {
	    if (l < Integer.MIN_VALUE || l > Integer.MAX_VALUE) {
	        throw new IllegalArgumentException
	            (l + " cannot be cast to int without changing its value.");
	    }
	    return (int) l;
	}

}
