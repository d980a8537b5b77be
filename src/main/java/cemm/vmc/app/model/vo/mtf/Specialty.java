/*
 * Holds a specialty's name and id read from JSON; a missing Name leaves both empty, and toString
 * shows the name.
 */
package cemm.vmc.app.model.vo.mtf;

import org.json.JSONException;
import org.json.JSONObject;

public class Specialty {
	public String name = "";
	public String id = "";
	
	public Specialty() {
		
	}
	
	public Specialty(JSONObject jo) {
		try {
			name = jo.getString("Name");
			id = jo.getString("Id");
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
    @Override
    public String toString() {
    	return name;
    }

}
