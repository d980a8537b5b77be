package cemm.vmc.app.service.mtflocator;

import cemm.vmc.app.model.vo.mtf.Facility;

import java.util.ArrayList;

/**
 * This is a parameter object that represents the
 * search results.
 * 
 */
public class SearchResults {

	public ArrayList<Facility> facilities;
	/**
	 * Equals facilities.size(), since every match is returned at once.
	 */
	public int searchTotal = 0;
	public SearchParameters searchParameters;
	
}
