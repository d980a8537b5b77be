/*
 * Holds the matching drug names, the parameters that produced them and a total count.
 */
package cemm.vmc.app.service.rxglossary;

import cemm.vmc.app.model.vo.rx.DrugName;

import java.util.ArrayList;

public class SearchPrescriptionsResults {
	public ArrayList<DrugName> drugNames;
	public SearchPrescriptionsParameters searchParameters;
	public int searchTotal = 0;
}
