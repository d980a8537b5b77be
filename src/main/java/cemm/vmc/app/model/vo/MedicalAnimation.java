/*
 * Names a medical animation and holds its video URL.
 */
package cemm.vmc.app.model.vo;

public class MedicalAnimation extends WebItem
{
	public String name = "";
	public String videoURL = "";

	/**
	 * Drops every "~", e.g. "~/a/b.mp4" becomes "/a/b.mp4".
	 */
	public String getVideoPath()
	{
		return videoURL.replace("~", "");
	}
}
