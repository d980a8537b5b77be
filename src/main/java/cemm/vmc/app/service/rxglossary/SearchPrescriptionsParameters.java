/*
 * Holds a drug-name search keyword; clone returns a new instance with the same keyword.
 */
package cemm.vmc.app.service.rxglossary;

public class SearchPrescriptionsParameters {
	
	// search keywords
	public String keyword = null;

	public SearchPrescriptionsParameters clone(){
		SearchPrescriptionsParameters params = new SearchPrescriptionsParameters();
		params.keyword = this.keyword;
		return params;
	}
}
