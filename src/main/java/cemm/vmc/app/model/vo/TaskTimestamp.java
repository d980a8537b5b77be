/*
 * Pairs a string key with a Joda DateTime; both start null.
 */
package cemm.vmc.app.model.vo;

import org.joda.time.DateTime;

public class TaskTimestamp extends IdVo
{
	public String key = null;
	public DateTime dateTime = null;	
}
