/*
 * Holds the products and application documents returned for one prescription lookup; both lists
 * start empty rather than null.
 */
package cemm.vmc.app.service.rxglossary;

import cemm.vmc.app.model.vo.rx.ApplicationDocument;
import cemm.vmc.app.model.vo.rx.Product;

import java.util.ArrayList;
import java.util.List;

public class GetPrescriptionInfoResults {
	
	public List<Product> products = new ArrayList<Product>();
	public List<ApplicationDocument> documents = new ArrayList<ApplicationDocument>();
}
