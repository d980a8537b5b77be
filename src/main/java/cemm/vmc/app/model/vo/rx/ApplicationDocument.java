/*
 * Holds one application document's identifiers, type, title, URL, date and action, read from JSON;
 * ints default to -1 and strings to null.
 */
package cemm.vmc.app.model.vo.rx;

import org.json.JSONObject;

public class ApplicationDocument {
	
	public int AppDocId = -1;
	public String ApplNo = null;
	public String SeqNo = null;
	public String DocType = null;
	public String DocTitle = null;
	public String DocURL = null;
	public String DocDate = null;
	public String ActionType = null;
	public int DuplicateCounter = -1;
	
	public ApplicationDocument() {}
	
	public ApplicationDocument(JSONObject obj) {
		
		// The first missing or mistyped key ends parsing silently. Earlier fields keep their
		// values and later ones keep their defaults.
		try {
			AppDocId = obj.getInt("AppDocId");
			ApplNo = obj.getString("ApplNo");
			SeqNo = obj.getString("SeqNo");
			DocType = obj.getString("DocType");
			DocTitle = obj.getString("DocTitle");
			DocURL = obj.getString("DocURL");
			DocDate = obj.getString("DocDate");
			ActionType = obj.getString("ActionType");
			DuplicateCounter = obj.getInt("DuplicateCounter");
		} catch (Exception e) {
		}
	    
	}

}
