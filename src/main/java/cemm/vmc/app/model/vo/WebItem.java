/*
 * Base for items synced by guid. getWebContent returns empty unless overridden, and the template's
 * {0} and {1} take a title and a body.
 */
package cemm.vmc.app.model.vo;

public class WebItem extends IdVo
{
	public String guid = "";
	public String documentModifiedWhen = "";

	public String getWebContent()
	{
		return "";
	};
	
	public String getSectionTemplate()
	{
		return "<section><span class='title'>{0}</span><div class='content'><p>{1}</p></div></section>";
	}
}
