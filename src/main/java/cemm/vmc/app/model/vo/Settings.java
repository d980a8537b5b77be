/*
 * Stored app settings. lastConnectionDate is the date ModelUpdater sends and then replaces with
 * the service's reply date.
 */
package cemm.vmc.app.model.vo;

public class Settings extends IdVo
{
	public String lastConnectionDate = "1/01/2000 00:00:00 AM";
	public String welcomeVideoPath = "http://media.example/api/media/WelcomeVideos/welcome_video.mp4";
	public Boolean showVideoAtStartup = true;
	public Boolean hasAcceptedTerms = false;
}
