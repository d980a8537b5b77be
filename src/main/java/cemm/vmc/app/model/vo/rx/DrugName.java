/*
 * Holds a drug's guid and name from JSON, a word-capitalized display label, a modification time
 * and a selection flag set through accessors.
 */
package cemm.vmc.app.model.vo.rx;

import cemm.vmc.app.model.vo.IdVo;
import cemm.vmc.app.util.StringUtil;

import org.joda.time.DateTime;
import org.json.JSONObject;

public class DrugName extends IdVo {
	
	public String guid = null;
	public String name = null;
	public String label = "";
	
	public DateTime dateModified = null;

	private Boolean selected = false;
    
    public DrugName() {}
    
    public DrugName(JSONObject obj) {
    	try {
    		guid = obj.getString("Id");
    		name = obj.getString("Name");
    		// When Id is missing, the exception skips Name too, so name stays null and label stays
    		// empty.
    		if (name != null)
    			label = StringUtil.capitalizeWords(name);
    	} catch (Exception e) {
    		e.printStackTrace();
    	}
    }
    
    public Boolean getSelected() { 
    	return selected; 
    }
    
    public void setSelected(Boolean v) { 
    	selected = v; 
    }
    
}
