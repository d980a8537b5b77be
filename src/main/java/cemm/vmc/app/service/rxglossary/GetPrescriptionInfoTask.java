/*
 * Looks up one product name on a remote service in the background and delivers the products and
 * application documents it returns to a listener on the UI thread. The constructor stores the
 * context, product GUID and listener; doInBackground posts the GUID as JSON and parses the reply
 * into a GetPrescriptionInfoResults, and onPostExecute passes that on. Errors are logged rather
 * than thrown, so the listener gets a result object whose lists may be empty or only partly
 * filled.
 */
package cemm.vmc.app.service.rxglossary;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import cemm.vmc.app.model.Model;
import cemm.vmc.app.model.vo.rx.ApplicationDocument;
import cemm.vmc.app.model.vo.rx.Product;
import cemm.vmc.app.util.IOUtil;

import java.util.ArrayList;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONArray;
import org.json.JSONObject;
import org.json.JSONStringer;

public class GetPrescriptionInfoTask extends AsyncTask<Void, Integer, GetPrescriptionInfoResults> {
  	
  	private Context context = null;
  	private String productNameGuid = null;
  	
  	private IGetPrescriptionInfoCompleteListener getPrescriptionInfoCompleteListener = null;

	@Override
	protected GetPrescriptionInfoResults doInBackground(Void... params) {
		GetPrescriptionInfoResults gpir = new GetPrescriptionInfoResults();
		
		// Starting with empty lists means a missing context or GUID, a non-200 status or an early
		// error all yield empty lists, never null.
		gpir.documents = new ArrayList<ApplicationDocument>();
		gpir.products = new ArrayList<Product>();
		
		if (context != null && productNameGuid != null) {
			try {
				// build the JSON string
				JSONStringer json = new JSONStringer().object()
					.key("productNameGuid").value(productNameGuid)
				.endObject();
				String jsonString = json.toString();	
				
				// build the post
				StringEntity se = new StringEntity(jsonString);
				
				// The service host comes from the app model, and the endpoint path is appended to
				// whatever host is configured there.
				Model model = Model.getInstance(context);
				
				String host = model.getServiceHost();
				HttpPost httpost = new HttpPost(host + "/Service1.svc/getprescriptioninfo");
			    httpost.setEntity(se); 
			    httpost.setHeader("Accept", "application/json");
			    httpost.setHeader("Content-type", "application/json; charset=utf-8");
			    
			    HttpClient httpClient = new DefaultHttpClient();
				HttpResponse response = httpClient.execute(httpost);
				
				// Any status other than 200 skips parsing and returns the empty lists.
				if(response.getStatusLine().getStatusCode() == 200){
				    	HttpEntity entity = response.getEntity();
				    	JSONObject obj = new JSONObject(IOUtil.convertStreamToString(entity.getContent()));
				       
				    	// The payload is wrapped in a GetPrescriptionInfoResult object holding
				    	// optional Products and Documents arrays; an absent array simply adds
				    	// nothing.
				    	JSONObject result = obj.optJSONObject("GetPrescriptionInfoResult");
				    	JSONArray jsonProducts = result.optJSONArray("Products");
				    	
				       if (jsonProducts != null) {
				    	   // loop through the products
				    	   Product p;
				    	   JSONObject jp;
				    	   for(int i = 0; i < jsonProducts.length(); i++) {
				    		   jp = jsonProducts.getJSONObject(i);
				    		   p = new Product(jp);
				    		   gpir.products.add(p);
				    	   }
				       }
				       
				       JSONArray jsonDocuments = result.optJSONArray("Documents");
				    	
				       if (jsonDocuments != null) {
				    	   // loop through the documents
				    	   ApplicationDocument d;
				    	   JSONObject jd;
				    	   for(int i = 0; i < jsonDocuments.length(); i++) {
				    		   jd = jsonDocuments.getJSONObject(i);
				    		   d = new ApplicationDocument(jd);
				    		   gpir.documents.add(d);
				    	   }
				       }
				}
			} catch (Exception e) {
				Log.e(this.getClass().getCanonicalName(), "Error while searching", e);
			}
		}
		
		return gpir;
	}
	
	@Override
	protected void onPostExecute(GetPrescriptionInfoResults results) {
		if (getPrescriptionInfoCompleteListener != null) {
			getPrescriptionInfoCompleteListener.onComplete(results);
		}
	}

	public GetPrescriptionInfoTask(Context context, String productNameGuid, IGetPrescriptionInfoCompleteListener getPrescriptionInfoCompleteListener) {
		this.context = context;
		this.productNameGuid = productNameGuid;
		this.getPrescriptionInfoCompleteListener = getPrescriptionInfoCompleteListener;
	}
	
	public interface IGetPrescriptionInfoCompleteListener {
		public void onComplete(GetPrescriptionInfoResults results);
	}
}
