/*
 * Refreshes the stored drug-name list from the remote service at most once every seven days and
 * tells a listener whether a refresh happened. doInBackground reads the model's timestamp for this
 * task; when an update is due it downloads and parses the names, saves them, clears the model's
 * cached names and records the new time. onPostExecute reports true only when a list was returned.
 */
package cemm.vmc.app.service.rxglossary;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import cemm.vmc.app.model.Model;
import cemm.vmc.app.model.vo.rx.DrugName;
import cemm.vmc.app.util.IOUtil;

import java.util.ArrayList;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.joda.time.DateTime;
import org.json.JSONArray;
import org.json.JSONObject;

public class UpdateDrugNamesTask extends AsyncTask<Void, Integer, ArrayList<DrugName>> {

  	/**
  	 * Key under which the model stores this task's last successful run time.
  	 */
  	private static String KEY = "UpdateDrugNamesTask";
  	private Context context;
	private IUpdateDrugNamesCompleteListener listener = null;

	public UpdateDrugNamesTask(Context context, IUpdateDrugNamesCompleteListener listener) {
		this.context = context;
		this.listener = listener;
	}

	@Override
	protected ArrayList<DrugName> doInBackground(Void... params) {
		Model model = Model.getInstance(context);
		DateTime dt = model.getTaskTimestampByKey(KEY);

		// only update if it's been at least 7 days
		if (dt == null || dt.isBefore(DateTime.now().minusDays(7))) {
			String host = model.getServiceHost();

			HttpGet httpget = new HttpGet(host + "/api/v1/documents.svc/drugs");

			httpget.setHeader("Accept", "application/json");
			httpget.setHeader("Content-type", "application/json; charset=utf-8");

			HttpClient httpClient = new DefaultHttpClient();

			try {
				HttpResponse response = httpClient.execute(httpget);

				if (response.getStatusLine().getStatusCode() == 200) {
					HttpEntity entity = response.getEntity();
					JSONArray result = new JSONArray(IOUtil.convertStreamToString(entity.getContent()));

					if (result != null) {
						// loop through the drug names
						ArrayList<DrugName> list = new ArrayList<DrugName>();
						JSONObject jo;
						DrugName dn;
						for (int i = 0; i < result.length(); i++) {
							jo = result.getJSONObject(i);
							dn = new DrugName(jo);
							list.add(dn);
						}

						// The timestamp is written last, so a failure while storing or clearing
						// leaves the old time and the next run downloads again.
						model.updateDrugsNames(list);
						model.clearDrugNamesCached();
						model.setTaskTimestamp(KEY, DateTime.now());

						return list;
					}
				}
			} catch (Exception e) {
				Log.e(this.getClass().getCanonicalName(), "Error while searching");
			}
		}
		
		// Null covers a skipped update, a non-200 status and any caught error alike.
		return null;
	}

	@Override
	protected void onPostExecute(ArrayList<DrugName> drugNames) {
		if (listener != null) {
			listener.onUpdateComplete(drugNames != null);
		}
	}

	public interface IUpdateDrugNamesCompleteListener {
		public void onUpdateComplete(Boolean updated);
	}
}
