/*
 * A titled entry that points either to a WebItem or to a path. Each constructor sets only one of
 * them and leaves the other at its default.
 */
package cemm.vmc.app.model.vo;

public class WebResource extends IdVo
{
	public String title = "";
	public String webResourcePath = "";
	public WebItem webItem = null;
	
	public WebResource(String title, WebItem webItem)
	{
		this.title = title;
		this.webItem = webItem;
	}
	
	public WebResource(String title, String webResourcePath)
	{
		this.title = title;
		this.webResourcePath = webResourcePath;
	}
	
	/**
	 * Returns only the title, so anything that prints the object shows just that.
	 */
	public String toString()
	{
		return title;
	}
}
