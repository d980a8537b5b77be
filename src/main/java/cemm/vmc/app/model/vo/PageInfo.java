/*
 * Groups a title, a drawable and a click listener. All three are public and set together by the
 * constructor.
 */
package cemm.vmc.app.model.vo;

import android.graphics.drawable.Drawable;
import android.view.View;

public class PageInfo
{
	public String title = "";
	public Drawable drawable = null;
	public View.OnClickListener clickListener = null;
	
	public PageInfo(String title, Drawable drawable, View.OnClickListener clickListener)
	{
		this.title = title;
		this.drawable = drawable;
		this.clickListener = clickListener;		
	}
}
