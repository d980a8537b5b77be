package cemm.vmc.app.model.vo.rx;

import cemm.vmc.app.model.vo.IdVo;

/**
 * This represents a drug that the user has selected from the available
 * group of drugs in the DB.
 *
 */
public class DrugSelection extends IdVo {

    public String drugNameGuid = null; //drug guid
    public String label = null; //display label of drug name
    public String notes = "";
    
    //map to a schedule event
    public Long recurringEventId = -1L;
    
    public DrugSelection() {
    }
    
    /**
     * Copies guid and label only. notes stays "" and recurringEventId stays -1.
     */
    public DrugSelection(DrugName dn) {
    	drugNameGuid = dn.guid;
    	label = dn.label;
    }
}
