package cemm.vmc.app.service.mtflocator;

import android.content.Context;
import android.net.Uri;
import android.os.AsyncTask;

import cemm.vmc.app.model.Model;
import cemm.vmc.app.model.vo.mtf.Facility;
import cemm.vmc.app.model.vo.mtf.Specialty;
import cemm.vmc.app.util.IOUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Runs off the UI thread. It loads the facility list once, resolves the search location, filters
 * by keywords and then by specialties, and sorts by distance.
 */
public class SearchLocationsTask extends AsyncTask<Void, Integer, SearchResults> {

	private Context context = null;
	private SearchParameters searchParameters = null;
	/**
	 * Shared by every task and filled while null or empty, so the list is requested until a load
	 * brings facilities. Its Facility objects are the same ones put into results.
	 */
	private static ArrayList<Facility> allFacilities = null; //static so it's cached
	private ISearchCompleteListener searchCompleteListener = null;
	/**
	 * Remembers the last zipcode and its coordinates, so a repeated zipcode skips the geocoding
	 * request.
	 */
	private static String lastZipcode = null;
	private static LatLon lastLatLon = null;
	/**
	 * Example: 10 km * 0.621371 = 6.21 miles.
	 */
	private static double KM_TO_MILES = 0.621371;
	
	/**
	 * Constructor that just takes in the context and a SearchParameters object
	 */
	public SearchLocationsTask(Context context, SearchParameters searchParameters, ISearchCompleteListener searchCompleteListener) {
		super();
		this.context = context;
		this.searchParameters = searchParameters;
		this.searchCompleteListener = searchCompleteListener;
	}
	
	@Override
	protected SearchResults doInBackground(Void... params) {
		SearchResults sr = new SearchResults();

		//check if it is the first time the search is being done and if so stash the entire faciliites list		
		if (allFacilities == null || allFacilities.isEmpty()) {
			
			//load all facilities into memory
			allFacilities = new ArrayList<Facility>();
			String host = Model.getInstance(context).getServiceHost();
			HttpGet httpget = new HttpGet(host + "/api/v1/mtf.svc/facilities");
			httpget.setHeader("Accept", "application/json");
			httpget.setHeader("Content-type", "application/json; charset=utf-8");
			try {
				HttpResponse response = new DefaultHttpClient().execute(httpget);
				if (response.getStatusLine().getStatusCode() == 200) {
					HttpEntity entity = response.getEntity();
					JSONArray resultJson = new JSONArray(IOUtil.convertStreamToString(entity.getContent()));
					for (int i=0; i<resultJson.length(); i++) {
						JSONObject jo = resultJson.getJSONObject(i);
						Facility f = new Facility(jo);
						allFacilities.add(f);
					}
					
					//sort by name
					Collections.sort(allFacilities, new Comparator<Facility>() {
					    @Override
					    public int compare(final Facility f1, final Facility f2) {
					        // Facilities without a name go last.
					        if (f1.Name == null || f2.Name == null)
					            return (f1.Name == null ? 1 : 0) - (f2.Name == null ? 1 : 0);
					        return f1.Name.compareTo(f2.Name);
					    }
					});
					
				} 
			} catch (Exception e) {
				e.printStackTrace();
			}
			
			
		}
		
		//location first
		//-------------------------
		//zipcode first
		LatLon latlon = null;
		// Zipcodes shorter than five characters are ignored, and the place is used if one is set.
		if (searchParameters.zipcode != null && searchParameters.zipcode.length() >= 5) {
			//first try to get lat and lon from last zip, so we only have to do the lookup once
			if (searchParameters.zipcode.equals(lastZipcode) && lastLatLon != null) {
				latlon = lastLatLon;
			} else {
				latlon = getLatLonFromZip(searchParameters.zipcode);
			}
			lastZipcode = searchParameters.zipcode;
			lastLatLon = latlon; //stash last location so we don't have to hit GMaps again
		} else if (searchParameters.place != null) {
			//use place's coordinates
			latlon = new LatLon();
			latlon.latitude = searchParameters.place.latitude;
			latlon.longitude = searchParameters.place.longitude;
		}

        //extract matches for keywords
        if (searchParameters.keywords != null && searchParameters.keywords.length() > 0) {
            //extract matches based on keywords found in the search area
        	sr.facilities = findMatchesInList(allFacilities, searchParameters.keywords);
        } else {
            //just use the full list
        	sr.facilities = new ArrayList<Facility>(allFacilities);
        }
		
        //extract matches again for specialties, if present
    	if (searchParameters.specialtyIds != null && searchParameters.specialtyIds.size() > 0) {
    	    
    		int numSpecialtyIds = searchParameters.specialtyIds.size();
    	    // Walks backwards so remove(i) does not shift facilities still to be checked.
    	    // sr.facilities is always a new list, so removals never touch allFacilities.
    	    for (int i=sr.facilities.size()-1; i>-1; i--) {
    	        Facility f = sr.facilities.get(i);
    	        Boolean hasAllSpecialties = true;
                // A facility with no specialties, or an empty list, is kept whatever specialties
                // are asked for.
                if (f.Specialties != null && f.Specialties.size() > 0) {
                    
                    //check to make sure it has all the specialties
                    for (int j=0; j<numSpecialtyIds; j++) {
                        String sid = searchParameters.specialtyIds.get(j);

                        //look for sub-specialty in facility's subspecialties
                        int numSpecialties = f.Specialties.size();
                        Boolean hasId = false;
                        for (int k=0; k<numSpecialties; k++) {
                            Specialty s = f.Specialties.get(k);
                            // Ids must match exactly, including case.
                            if (s.id.equals(sid)) {
                                //found match!
                                hasId = true;
                                break;
                            }
                        }
                        
                        //check if value was in the set for this facility
                        if (!hasId) {
                            hasAllSpecialties = false;
                            break;
                        }
                    }
                
                    //check if facility has all specialties
                    if (!hasAllSpecialties) {
                        sr.facilities.remove(i); 
                    }
                }
            }
        }
    	
        //calculate distances from each of the search locations
        if (latlon != null) {
            //now calculate distances
        	for (Facility f : sr.facilities) {
                // Facilities without both coordinates get -1 and sort last.
                if (f.Latitude != null && f.Longitude != null) {
                	f.MilesFromSearchLocations = 
                		GetDistanceFromLatLonInMiles(f.Latitude, f.Longitude, latlon.latitude, latlon.longitude);
                } else {
                	f.MilesFromSearchLocations = -1.0;
                }
            }
        } else {
        	// Every result is reset, because the objects are shared with the cache and would
        	// otherwise keep an earlier search's distance.
        	for (Facility f : sr.facilities) { 
        		f.MilesFromSearchLocations = -1.0;
        	}
        }

        //sort list again, based on distance
       	Collections.sort(sr.facilities, new Comparator<Facility>() {
		    @Override
		    public int compare(final Facility f1, final Facility f2) {
		    	//if distances are not equal
		    	if (!f1.MilesFromSearchLocations.equals(f2.MilesFromSearchLocations))
		    	{
		    		//handle cases where distance is unknown (-1)
			    	if (f1.MilesFromSearchLocations == -1) {
			    		// Unknown (-1) sorts after every known distance, and two unknowns compare
			    		// equal. Example: 3.2, -1, 0.5 sorts to 0.5, 3.2, -1.
			    		return 1;
			    	} else if (f2.MilesFromSearchLocations == -1) {
			    		return -1;
			    	}
		    	}
		        return f1.MilesFromSearchLocations.compareTo(f2.MilesFromSearchLocations);
		    }
		});
       	
		//set search total
		sr.searchTotal = sr.facilities.size();
		
		//pass in the search params and set count to all results
		sr.searchParameters = searchParameters;
		// This changes the caller's object. All matches come back in one page, so count becomes
		// the total and start becomes 0.
		sr.searchParameters.count = sr.searchTotal;
		sr.searchParameters.start = 0;
		
		return sr;
	}
	
    /**
     * Takes in a list of facilities and a keyword string and returns
     * any in the list whose name, installation name, city or state/country name contains it
     * @param facilities
     * @param keywords
     * @return
     */
    private ArrayList<Facility> findMatchesInList(ArrayList<Facility> facilities, String keywords) {
        
        // The whole keyword string is one substring, lowercased on both sides and not split into
        // words.
        String s = keywords.toLowerCase();
        
        ArrayList<Facility> tempFacilities = new ArrayList<Facility>();
        for (int i=0; i<facilities.size(); i++) {
            Boolean addIt = false;
            Facility f = facilities.get(i);
            //name
            if (f.Name != null && f.Name.toLowerCase().contains(s))
                addIt = true;
            //installation name
            if (f.InstallationName != null && f.InstallationName.toLowerCase().contains(s))
                addIt = true;
            //city
            if (f.City != null && f.City.toLowerCase().contains(s))
                addIt = true;
            //countryName
            if (f.StateCountryName != null && f.StateCountryName.toLowerCase().contains(s))
                addIt = true;
            if (addIt) {
                tempFacilities.add(f);
            }
        }
        
        return tempFacilities;
    }
	
	/**
	 * Returns centere lat lon of the specified zipcode, via geolocation call to GoogleMaps
	 * @param zipcode
	 * @return
	 */
	private LatLon getLatLonFromZip(String zipcode) {
		
		// The zipcode is inserted URL-encoded and the country is fixed to USA. %7C is the
		// URL-encoded '|' between components.
		String url = "http://maps.googleapis.com/maps/api/geocode/json?sensor=false&components=postal_code:" + 
				Uri.encode(zipcode) + "%7Ccountry:USA";
		JSONObject jo = getJsonObject(url);
		LatLon latlon = new LatLon();
		latlon.latitude = null;
		latlon.longitude = null;
		if (jo != null) {
			try {
				String status = jo.optString("status");
				if ("OK".equals(status)) {
					JSONArray results = jo.getJSONArray("results");
					// Only the first result is used.
					JSONObject geometry = results.getJSONObject(0).getJSONObject("geometry");
					JSONObject location = geometry.getJSONObject("location");
					latlon.latitude = location.getDouble("lat");
					latlon.longitude = location.getDouble("lng");
					return latlon;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		// null means no location, and every distance then stays -1.
		return null;
	}
	
	/**
	 * Returns distance in miles customized for earth
	 * @param lat1
	 * @param lon1
	 * @param lat2
	 * @param lon2
	 * @return
	 */
	private double GetDistanceFromLatLonInMiles(double lat1,double lon1,double lat2,double lon2) {
	  // Example: points 1 degree of latitude apart are 111.19 km apart, which is 111.19 * 0.621371
	  // = 69.09 miles.
	  return GetDistanceFromLatLonInKm(lat1,lon1,lat2,lon2) * KM_TO_MILES;
	}

	/**
	 * Returns distance in km for a given lat/lon set
	 */
	private double GetDistanceFromLatLonInKm(double lat1,double lon1,double lat2,double lon2) {
	  double R = 6371; // Radius of the earth in km
	  double dLat = Deg2rad(lat2-lat1);  // deg2rad below
	  double dLon = Deg2rad(lon2-lon1); 
	  double a = 
	    Math.sin(dLat/2) * Math.sin(dLat/2) +
	    Math.cos(Deg2rad(lat1)) * Math.cos(Deg2rad(lat2)) * 
	    Math.sin(dLon/2) * Math.sin(dLon/2); 
	  // Haversine formula: a is the squared half-chord and c is the central angle in radians. For
	  // 1 degree of latitude, c = 0.017453 and d = 6371 * c = 111.19 km.
	  double c = 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1-a)); 
	  double d = R * c; // Distance in km
	  return d;
	}

	/**
	 * Converts degrees to radians
	 */
	private double Deg2rad(double deg) {
	  return deg * (Math.PI/180);
	}
	
	/**
	 * Returns json obj from specified url
	 * @param url
	 * @return
	 */
	private static JSONObject getJsonObject(String url) {
	    HttpGet httpget = new HttpGet(url);
	    httpget.setHeader("Accept", "application/json");
	    httpget.setHeader("Content-type", "application/json; charset=utf-8");
	    HttpClient httpClient = new DefaultHttpClient();
	   
		try {
			HttpResponse response = httpClient.execute(httpget);
			// A non-200 status or any exception returns null.
			if(response.getStatusLine().getStatusCode() == 200){
				HttpEntity entity = response.getEntity();
				return new JSONObject(IOUtil.convertStreamToString(entity.getContent()));
			} 
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}
	
	@Override
	protected void onPostExecute(SearchResults searchResults) {
		// Runs on the UI thread. With no listener the results are dropped.
		if (searchCompleteListener != null)
			searchCompleteListener.onSearchComplete(searchResults);
	}
	
	public interface ISearchCompleteListener {
		public void onSearchComplete(SearchResults searchResults);
	}
	
	class LatLon {
    	/**
    	 * Both stay null when no location is known.
    	 */
    	public Double latitude = null;
    	public Double longitude = null;
	}
}
