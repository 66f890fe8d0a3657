package com.welranor.dynedplus.model.profile;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A country of the profile list: its name, ISO code (lowercase, e.g. "id") and dial code without
 * the "+".
 */
public class Country implements Serializable {
	private String name = "";
	private String countryCode = "";
	private String dialCode = "";

	public Country() {
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getCountryCode() {
		return countryCode;
	}

	public void setCountryCode(String countryCode) {
		this.countryCode = countryCode;
	}

	public String getDialCode() {
		return dialCode;
	}

	public void setDialCode(String dialCode) {
		this.dialCode = dialCode;
	}

	/**
	 * Reads {"country":[...]}. Errors are swallowed: the result is never null and keeps the
	 * countries parsed before the failure.
	 */
	public static ArrayList<Country> parseCountries(String json) {
		// Created before the try, so countries added before an exception are still returned.
		ArrayList<Country> list = new ArrayList<>();
		try {
			// Bad JSON or a missing "country" key gives an empty list.
			JSONArray arrCountry = new JSONObject(json).getJSONArray("country");
			for (int i = 0; i < arrCountry.length(); i++) {
				Country country = new Country();
				country.setName(arrCountry.getJSONObject(i).getString("name"));
				country.setCountryCode(arrCountry.getJSONObject(i).getString("country_code"));
				// A missing key in entry i keeps entries 0 to i-1 and loses the rest, e.g. a bad
				// third entry leaves two countries.
				country.setDialCode(arrCountry.getJSONObject(i).getString("dial_code"));
				list.add(country);
			}
		} catch (JSONException e) {
		}
		return list;
	}
}
