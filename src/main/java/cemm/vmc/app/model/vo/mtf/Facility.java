/*
 * Holds one facility's address, contact, hours, pharmacy and specialty details, filled from a JSON
 * object by the JSON constructor, while the no-argument constructor leaves every field at its
 * default. Text fields become null when their key is missing or JSON null and are trimmed
 * otherwise. Specialties are built through Specialty's JSON constructor, and the coordinates are
 * read last. No constructor sets MilesFromSearchLocations.
 */
package cemm.vmc.app.model.vo.mtf;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * This is a VO for the Facility
 * 
 */
public class Facility {

	public String StateCountryName;
	/**
	 * Latitude and Longitude stay null when the JSON lacks a readable number, because getDouble
	 * throws and the catch leaves them unset.
	 */
	public Double Latitude = null;
	public Double Longitude = null;
	/**
	 * -1.0 marks an unknown distance.
	 */
	public Double MilesFromSearchLocations = -1.0;
	
	public String InstallationName;
	public String Name;
	public String StreetAddress1;
	public String StreetAddress2;
	public String StreetAddress3;
	public String City;
	public String Zip;
	public String StateCountryAbbreviation;
	public String Country;
	public String RegionName;
	public String Phone;
	public String Url;
	public String Hours;
	public String IfPatientsNeedMedicalAdviceServiceInfo;
	public String InCaseOfEmergencyInfo;
	public String AdditionalInfoForPatients;
	public String IfYouNeedCareAfterHoursInfo;
	public String ApptPhone;
	public String ApptAdditionalInfo;
	public String PharmacyPhone;
	public String PharmacyHours;
	public String PharmacyAdditionalInformation;
	public String FacilityType;
	public ArrayList<Specialty> Specialties;
	
	/**
	 * Default constructor
	 */
	public Facility() {
	
	}
	
	/**
	 * Constructor by JSON
	 * @param obj
	 */
	public Facility(JSONObject obj) {
		// One try covers every step. A non-object Specialties element or a missing or non-numeric
		// coordinate throws a JSONException, which skips the remaining steps and is printed, and
		// the partly filled object is still returned.
		try {
			//read in attributes if they are there
			InstallationName = obj.isNull("InstallationName") ? null : obj.optString("InstallationName").trim();
			Name = obj.isNull("Name") ? null : obj.optString("Name").trim();
			StreetAddress1 = obj.isNull("StreetAddress1") ? null : obj.optString("StreetAddress1").trim();
			StreetAddress2 = obj.isNull("StreetAddress2") ? null : obj.optString("StreetAddress2").trim();
			StreetAddress3 = obj.isNull("StreetAddress3") ? null : obj.optString("StreetAddress3").trim();
			City = obj.isNull("City") ? null : obj.optString("City").trim();
			Zip = obj.isNull("Zip") ? null : obj.optString("Zip").trim();
			StateCountryAbbreviation = obj.isNull("StateCountryAbbreviation") ? null : obj.optString("StateCountryAbbreviation").trim();
			StateCountryName = obj.isNull("StateCountryName") ? null : obj.optString("StateCountryName").trim();
			Country = obj.isNull("Country") ? null : obj.optString("Country").trim();
			RegionName = obj.isNull("RegionName") ? null : obj.optString("RegionName").trim();
			Phone = obj.isNull("Phone") ? null : obj.optString("Phone").trim();
			Url = obj.isNull("Url") ? null : obj.optString("Url").trim();
			Hours = obj.isNull("Hours") ? null : obj.optString("Hours").trim();
			IfPatientsNeedMedicalAdviceServiceInfo = obj.isNull("IfPatientsNeedMedicalAdviceServiceInfo") ? null : obj.optString("IfPatientsNeedMedicalAdviceServiceInfo").trim();
			InCaseOfEmergencyInfo = obj.isNull("InCaseOfEmergencyInfo") ? null : obj.optString("InCaseOfEmergencyInfo").trim();
			AdditionalInfoForPatients = obj.isNull("AdditionalInfoForPatients") ? null : obj.optString("AdditionalInfoForPatients").trim();
			IfYouNeedCareAfterHoursInfo = obj.isNull("IfYouNeedCareAfterHoursInfo") ? null : obj.optString("IfYouNeedCareAfterHoursInfo").trim();
			ApptPhone = obj.isNull("ApptPhone") ? null : obj.optString("ApptPhone").trim();
			ApptAdditionalInfo = obj.isNull("ApptAdditionalInfo") ? null : obj.optString("ApptAdditionalInfo").trim();
			PharmacyPhone = obj.isNull("PharmacyPhone") ? null : obj.optString("PharmacyPhone").trim();
			PharmacyHours = obj.isNull("PharmacyHours") ? null : obj.optString("PharmacyHours").trim();
			PharmacyAdditionalInformation = obj.isNull("PharmacyAdditionalInformation") ? null : obj.optString("PharmacyAdditionalInformation").trim();
			FacilityType = obj.isNull("FacilityType") ? null : obj.optString("FacilityType").trim();
            
			//read in specialties array
            Specialties = new ArrayList<Specialty>();
            // optJSONArray gives null when the key is missing or is not an array. Specialties then
            // stays an empty list, not null.
            JSONArray arr = obj.optJSONArray("Specialties");
    		if (arr != null) {
            	for (int i=0; i<arr.length(); i++) {
            		// Specialty's constructor handles its own JSON errors, so an element lacking
            		// Name or Id is still added with empty strings.
            		Specialty s = new Specialty(arr.getJSONObject(i));
            		Specialties.add(s);
            	}
            }            

    		//get lat lon
    		Latitude = obj.getDouble("Latitude");
    		// If Latitude fails, this line never runs and both values stay null. If only Longitude
    		// fails, Latitude keeps its value.
    		Longitude = obj.getDouble("Longitude");
    		
            
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
}
