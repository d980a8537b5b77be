/*
 * Holds one drug product's application and product numbers, form, dosage, status codes, drug name
 * and active ingredient, read from JSON.
 */
package cemm.vmc.app.model.vo.rx;

import org.json.JSONObject;

/**
 * This represents a drug product.
 * 
 */
public class Product {
	
	public String ProductNameGuid = null;
	public String ApplNo = null;
	public String ProductNo = null;
	public String Form = null;
	public String Dosage = null;
	public int ProductMktStatus = -1;
	public String TECode = null;
	public int ReferenceDrug = -1;
	public String DrugName = null;
	public String ActiveIngredient = null;

	public Product() {}
	
	public Product(JSONObject obj) {

		// Any missing or mistyped key ends parsing silently. If TECode is absent, ReferenceDrug
		// keeps -1 and DrugName and ActiveIngredient stay null, while the earlier fields keep
		// their values.
		try {
			ProductNameGuid = obj.getString("ProductNameGuid");
			ApplNo = obj.getString("ApplNo");
			ProductNo = obj.getString("ProductNo");
			Form = obj.getString("Form");
			Dosage = obj.getString("Dosage");
			ProductMktStatus = obj.getInt("ProductMktStatus");
			TECode = obj.getString("TECode");
			ReferenceDrug = obj.getInt("ReferenceDrug");
			DrugName = obj.getString("DrugName");
			ActiveIngredient = obj.getString("ActiveIngredient");
		} catch (Exception e) {
		}
	    
	}

}
