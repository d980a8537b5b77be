/*
 * Holds an age key, a title and text and image paths for one immunization schedule.
 */
package cemm.vmc.app.model.vo;

public class ImmunizationSchedule extends IdVo
{
	public String ageKey = "";
	public String title = "";
	public String textPath = "";
	public String imagePath = "";
	
	public ImmunizationSchedule()
	{
	}
	
	/**
	 * Copies the four values as given.
	 */
	public ImmunizationSchedule(String ageKey, String title, String textPath, String imagePath)
	{
		this.ageKey = ageKey;
		this.title = title;
		this.textPath = textPath;
		this.imagePath = imagePath;
	}
}
