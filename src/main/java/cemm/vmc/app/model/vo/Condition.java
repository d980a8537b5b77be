/*
 * Builds the HTML body for a condition from its text fields, adding one titled section per
 * non-empty field in a fixed order, from Overview to Resources.
 */
package cemm.vmc.app.model.vo;

import java.text.MessageFormat;

public class Condition extends WebItem
{
	public String name = "";
	public String overview = "";
	public String symptoms = "";
	public String types = "";
	public String tests = "";
	public String diagnosis = "";
	public String treatment = "";
	public String livingWith = "";
	public String alternativeTherapies = "";
	public String resources = "";

	@Override
	public String getWebContent()
	{
		String result = "";
		
		result = addField(result, "Overview", overview);
		result = addField(result, "Symptoms", symptoms);
		result = addField(result, "Types", types);
		result = addField(result, "Tests", tests);
		result = addField(result, "Diagnosis", diagnosis);
		result = addField(result, "Treatment", treatment);
		result = addField(result, "Living With", livingWith);
		result = addField(result, "Alternative Therapies", alternativeTherapies);		
		result = addField(result, "Resources", resources);
		
		return result;
	}

	/**
	 * Any exception from cleaning or formatting is swallowed, and the text built so far is
	 * returned unchanged.
	 */
	private String addField(String result, String title, String body)
	{
		try
		{
			if (body != null)
			{
				// The markup is stripped only for this test. For example, "<p>&nbsp;</p>" cleans
				// to spaces and is skipped, while non-empty bodies keep their HTML.
				if (clean(body).trim().length() > 0)
				{
					Object[] values = new String[] {title, body};
					result += MessageFormat.format(getSectionTemplate(), values);
				}
			}			
		}
		catch (Exception e) {}
		
		return result;		
	}
	
	private String clean(String text)
	{
		// Because the result only feeds an emptiness test, it can over-remove: whole tags, tags
		// left open at a line end, and text before the first leftover '>' all become spaces.
		return text.replaceAll("<(.*?)\\>", " ")
				.replaceAll("<(.*?)\\\n", " ")
				.replaceFirst("(.*?)\\>", " ")
				.replaceAll("&nbsp;", " ")
				.replaceAll("&amp;", " ");
		};
}
