package cemm.vmc.app.service.mtflocator;

import cemm.vmc.app.model.vo.mtf.Place;

import java.util.ArrayList;

/**
 * This is a parameter object for the various parameters
 * that can be set on a query to the search service to load the
 * relevant locations.
 * 
 */
public class SearchParameters {

	public String zipcode = null;
	public Place place = null;
	public String keywords = null;
	public String facilityType = null;
	public ArrayList<String> specialtyIds = null;
	public int start = 0;
	/**
	 * The search task overwrites start and count with 0 and the full result total.
	 */
	public int count = 50;
	
	@Override
	public SearchParameters clone() {
		SearchParameters params = new SearchParameters();
		params.zipcode = zipcode;
		params.place = place;
		params.keywords = keywords;
		params.facilityType = facilityType;
		params.specialtyIds = specialtyIds;
		params.start = start;
		params.count = count;
		return params;
	}
	
}
