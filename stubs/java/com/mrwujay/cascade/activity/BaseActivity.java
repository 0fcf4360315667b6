// Stand-in for the province/city/district picker base class (com.mrwujay.cascade), which no
// registry here serves.
package com.mrwujay.cascade.activity;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

import android.app.Activity;

/**
 * An Activity that loads the province, city and district names from the asset
 * province_data.json: an array of {"name", "city": [{"name", "district": [names]}]}.
 */
public class BaseActivity extends Activity {

	private static final String DATA_FILE = "province_data.json";

	/** All provinces. */
	protected String[] mProvinceDatas;
	/** Province name -> its cities. */
	protected Map<String, String[]> mCitisDatasMap = new HashMap<String, String[]>();
	/** City name -> its districts. */
	protected Map<String, String[]> mDistrictDatasMap = new HashMap<String, String[]>();
	protected String mCurrentProviceName;
	protected String mCurrentCityName;

	/**
	 * Fills the province list and the city and district maps; the current province and city are
	 * the first ones of the file.
	 */
	protected void initProvinceDatas() {
		try {
			InputStream in = getAssets().open(DATA_FILE);
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buf = new byte[4096];
			int n;
			while ((n = in.read(buf)) != -1) {
				out.write(buf, 0, n);
			}
			in.close();
			JSONArray provinces = new JSONArray(out.toString("UTF-8"));
			mProvinceDatas = new String[provinces.length()];
			for (int i = 0; i < provinces.length(); i++) {
				JSONObject province = provinces.getJSONObject(i);
				mProvinceDatas[i] = province.getString("name");
				JSONArray cities = province.getJSONArray("city");
				String[] cityNames = new String[cities.length()];
				for (int j = 0; j < cities.length(); j++) {
					JSONObject city = cities.getJSONObject(j);
					cityNames[j] = city.getString("name");
					JSONArray districts = city.getJSONArray("district");
					String[] districtNames = new String[districts.length()];
					for (int k = 0; k < districts.length(); k++) {
						districtNames[k] = districts.getString(k);
					}
					mDistrictDatasMap.put(cityNames[j], districtNames);
				}
				mCitisDatasMap.put(mProvinceDatas[i], cityNames);
				if (i == 0) {
					mCurrentProviceName = mProvinceDatas[0];
					if (cityNames.length > 0) {
						mCurrentCityName = cityNames[0];
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
