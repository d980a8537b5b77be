/*
 * Brings the local conditions and medical animations in line with a web service. doSynchronously
 * posts the last connection date, then for each kind of item it deletes local entries whose guid
 * is missing from the reply's "Exist" list. It then updates or adds each entry in the "Modified"
 * list, matched by guid, and finally stores the reply's "Date" so the next call sends that date
 * instead. All reads and writes go through the Model instance obtained from the context.
 */
package cemm.vmc.app.model;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Build;

import cemm.vmc.app.model.vo.Condition;
import cemm.vmc.app.model.vo.IdVo;
import cemm.vmc.app.model.vo.MedicalAnimation;
import cemm.vmc.app.model.vo.Settings;
import cemm.vmc.app.model.vo.WebItem;
import cemm.vmc.app.util.IOUtil;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONStringer;

/**
 * Pulls condition and medical animation changes from the service into the local model. Run it as
 * an AsyncTask, or call doSynchronously directly. The result is false when the service answers
 * other than 200 or an exception is caught.
 */
public class ModelUpdater extends AsyncTask<Void, Integer, Boolean>
{
	/**
	 * Receives the result on the UI thread through onPostExecute, so it fires only when the task
	 * runs through execute, never from a direct doSynchronously call.
	 */
	public interface UpdaterCallback 
	{
		void onUpdaterComplete(Boolean result);
	}

	/**
	 * Used only to look up the Model instance.
	 */
	private Context context = null; 
	private UpdaterCallback callback = null;
	
	public ModelUpdater(Context context)
	{
		this.context = context;
		init();
	}
	
	public ModelUpdater(Context context, UpdaterCallback callback)
	{
		this.context = context;
		this.callback = callback;
		init();
	}
	
	/**
	 * Sets a process-wide system property, and only on devices below Froyo; newer devices keep the
	 * default keep-alive behaviour.
	 */
	private void init()
	{
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.FROYO) 
		{
			System.setProperty("http.keepAlive", "false");
		}		
	}
	
	@Override
	protected Boolean doInBackground(Void... params) 
	{
		return doSynchronously();
	}
	
	@Override
	protected void onPostExecute(Boolean result) 
	{
		if (callback != null)
			callback.onUpdaterComplete(result);
	}	
	
	/**
	 * Example: local condition guids A, B and C with Exist [A, C] and Modified [C, D] delete B,
	 * update C under C's stored id and add D. A non-200 reply returns false without touching the
	 * model or the date.
	 */
	public Boolean doSynchronously()
	{
		Boolean success = true;
		
		Model model = Model.getInstance(context);
		Settings settings = model.getSettings();
		
		try 
		{
			// With default settings the body is {"date":"1/01/2000 00:00:00 AM"}.
			JSONStringer json = new JSONStringer()
					.object()
					.key("date")
					.value(settings.lastConnectionDate)
					.endObject();
				
			String jsonString = json.toString(); 
			
			StringEntity se = new StringEntity(jsonString);  
     
		    String host = model.getServiceHost();
		    
		    HttpPost httpost = new HttpPost(host + "/Service1.svc/getwebitems");
		    httpost.setEntity(se); 
		    httpost.setHeader("Accept", "application/json");
			httpost.setHeader("Content-type", "application/json; charset=utf-8"); 
	 
			HttpClient client = new DefaultHttpClient();
			HttpResponse response = client.execute(httpost);
			
			if (response.getStatusLine().getStatusCode() == 200)
			{
				HttpEntity entity = response.getEntity(); 
				
				JSONObject obj = new JSONObject(IOUtil.convertStreamToString(entity.getContent()));

				// Each getJSONObject throws JSONException if its key is missing, which ends the
				// sync with false, though changes already made to the model stay.
				JSONObject result = obj.getJSONObject("GetWebItemsSinceResult");
				JSONObject jConditions = result.getJSONObject("Conditions");
				
				// When "Exist" is absent nothing is deleted and the whole local list is used for
				// matching below.
				JSONArray conditionsExist = jConditions.optJSONArray("Exist");
				
				ArrayList<? extends WebItem> conditions = model.getConditions();
				
				if (conditionsExist != null)
					conditions = cleanupMissingItems(conditionsExist, conditions, new ConditionDeleter(model));

				JSONArray conditionsModified = jConditions.optJSONArray("Modified");
				
				if (conditionsModified != null)
				{
					int conditionModifiedLength = conditionsModified.length();
					// The size is taken once, so matching covers only local items read before this
					// loop, not ones added during it.
					int conditionLength = conditions.size();
					
					Boolean match = false;
					
					for (int i = 0; i < conditionModifiedLength; i++)
					{
						match = false;
						
						JSONObject jCond = conditionsModified.getJSONObject(i);
						
						Condition cond = new Condition();
						// getString throws for any missing field, which stops the whole sync with
						// false.
						cond.guid = jCond.getString("Guid");
						cond.name = jCond.getString("Name");
						cond.overview = jCond.getString("Overview");
						cond.symptoms = jCond.getString("Symptoms");
						cond.types = jCond.getString("Types");
						cond.tests = jCond.getString("Tests");
						cond.diagnosis = jCond.getString("Diagnosis");
						cond.treatment = jCond.getString("Treatment");
						cond.livingWith = jCond.getString("LivingWith");
						cond.alternativeTherapies = jCond.getString("AlternativeTherapies");
						cond.resources = jCond.getString("Resources");
						cond.documentModifiedWhen = jCond.getString("DocumentModifiedWhen");						
						
						// The scan does not break early, so if two local items share a guid the id
						// of the last one wins.
						for (int j = 0; j < conditionLength; j++)
						{
							if (conditions.get(j).guid.equals(cond.guid))
							{
								cond.id = conditions.get(j).id;
								match = true;
							}
						}
						
						if (match)
							// The condition already exists, we are going to modify it
							model.updateCondition(cond);
						else
							// The condition doesn't exist, we are adding it
							model.addCondition(cond);
					}					
				}
				
				// The same delete-then-upsert steps as for conditions, with fewer fields per item.
				JSONObject jMedicalAnimations = result.getJSONObject("MedicalAnimations");
				
				JSONArray medicalAnimationsExist = jMedicalAnimations.optJSONArray("Exist");
				
				ArrayList<? extends WebItem> medicalAnimations = model.getMedicalAnimations();
				
				if (medicalAnimationsExist != null)
					medicalAnimations = cleanupMissingItems(medicalAnimationsExist, medicalAnimations, new MedicalAnimationDeleter(model));					

				JSONArray medicalAnimationsModified = jMedicalAnimations.optJSONArray("Modified");
				
				if (medicalAnimationsModified != null)
				{
					int medicalAnimationsModifiedLength = medicalAnimationsModified.length();
					int medicalAnimationsLength = medicalAnimations.size();
					
					Boolean match = false;
					
					for (int i = 0; i < medicalAnimationsModifiedLength; i++)
					{
						match = false;
						
						JSONObject jMed = medicalAnimationsModified.getJSONObject(i);
						
						MedicalAnimation med = new MedicalAnimation();
						med.guid = jMed.getString("Guid");
						med.name = jMed.getString("Name");
						med.videoURL = jMed.getString("VideoURL");						
						med.documentModifiedWhen = jMed.getString("DocumentModifiedWhen");
						
						for (int j = 0; j < medicalAnimationsLength; j++)
						{
							if (medicalAnimations.get(j).guid.equals(med.guid))
							{
								med.id = medicalAnimations.get(j).id;
								match = true;
							}
						}
						
						if (match)
							// The medical animation already exists, we are going to modify it
							model.updateMedicalAnimation(med);
						else
							// The medical animation doesn't exist, we are adding it
							model.addMedicalAnimation(med);
					}									
				}
				
				// The date is saved only after both kinds are processed, so an earlier failure
				// keeps the old date and the next sync asks again from it. A reply with an empty
				// date also leaves it unchanged.
				String date = result.getString("Date");
				
				if (date != null && !date.equals(""))
				{
					// Read again, so a setting changed during the sync (the terms) is kept.
					settings = model.getSettings();
					settings.lastConnectionDate = date;
					model.updateSettings(settings);
				}							
			}
			else
				success = false;
			
		} 
		catch (JSONException e) 
		{
			// Each of the four handlers logs the exception and returns false; none of them
			// rethrows.
			success = false;
			
			e.printStackTrace();
		}
		catch (UnsupportedEncodingException e)
		{
			success = false;
			
			e.printStackTrace();
		}
		catch (ClientProtocolException e)
		{
			success = false;
			
			e.printStackTrace();
		} 
		catch (IOException e)
		{
			success = false;
			
			e.printStackTrace();
		} 
		
		return success;
	}
	
	/**
	 * Lets cleanupMissingItems delete an item without knowing its concrete type.
	 */
	interface Deleter
	{
		public void deleteIt(IdVo idvo);
	}
	
	private class ConditionDeleter implements Deleter
	{
		private Model model = null;
		
		public ConditionDeleter(Model model)
		{
			this.model = model;
		}
		
		@Override
		public void deleteIt(IdVo idvo) 
		{
			// The cast expects the list passed with this deleter to hold Condition objects.
			model.deleteCondition((Condition) idvo);		
		}
	}

	private class MedicalAnimationDeleter implements Deleter
	{
		private Model model = null;
		
		public MedicalAnimationDeleter(Model model)
		{
			this.model = model;
		}
		
		@Override
		public void deleteIt(IdVo idvo) 
		{
			// The cast expects the list passed with this deleter to hold MedicalAnimation objects.
			model.deleteMedicalAnimation((MedicalAnimation) idvo);		
		}
	}

	/**
	 * Compares each local guid to every listed guid with exact string equality. Example: local [A,
	 * B, C] with guids [C, A] deletes B and returns [A, C] in local order. On a JSONException it
	 * returns the items kept so far.
	 */
	private ArrayList<WebItem> cleanupMissingItems(JSONArray guids, ArrayList<? extends WebItem> webItems, Deleter deleter)
	{
		ArrayList<WebItem> cleanWebItems = new ArrayList<WebItem>();
		
		try
		{
			int webItemsLength = webItems.size();
			int guidsLength = guids.length();
			
			Boolean keep = false;
			
			for (int i = 0; i < webItemsLength; i++)
			{
				keep = false;
				
				WebItem webItem = webItems.get(i);
				
				for (int j = 0; j < guidsLength; j++)
					if (webItem.guid.equals(guids.getString(j)))
						keep = true;
				
				if (!keep)
					deleter.deleteIt(webItem);
				else
					cleanWebItems.add(webItem);
			}
		} 
		catch (JSONException e) 
		{
			e.printStackTrace();
		}
		
		return cleanWebItems;
	}
}
