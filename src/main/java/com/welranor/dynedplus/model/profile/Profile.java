package com.welranor.dynedplus.model.profile;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The signed-in user's profile, parsed from the "profile" object of the profile view reply.
 */
public class Profile implements Serializable {
	private String name = "";
	private String email = "";
	private String gender = "";
	/** "yyyy-MM-dd"; "0000-00-00" when unset. */
	private String birthdate = "";
	private String city = "";
	private String mobileNo = "";
	private String countryIso = "";

	public Profile() {
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getEmail() {
		return email;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	/**
	 * "m" or "f".
	 */
	public String getGender() {
		return gender;
	}

	public void setGender(String gender) {
		this.gender = gender;
	}

	public String getBirthdate() {
		return birthdate;
	}

	public void setBirthdate(String birthdate) {
		this.birthdate = birthdate;
	}

	public String getCity() {
		return city;
	}

	public void setCity(String city) {
		this.city = city;
	}

	public String getMobileNo() {
		return mobileNo;
	}

	public void setMobileNo(String mobileNo) {
		this.mobileNo = mobileNo;
	}

	public String getCountryIso() {
		return countryIso;
	}

	public void setCountryIso(String countryIso) {
		this.countryIso = countryIso;
	}

	/**
	 * Reads {"profile":{...}}. On bad JSON or a missing key the fields set before the failure stay
	 * and the rest keep their defaults ("").
	 */
	public static Profile parseProfile(String json) {
		// Created before the try, so a Profile is always returned, even when nothing parsed.
		Profile profile = new Profile();
		try {
			// A missing "profile" object fails before any field is set, so every field stays "".
			JSONObject objProfile = new JSONObject(json).getJSONObject("profile");
			// Fields are read in this order; a missing "city", for example, keeps name, email,
			// gender and birthdate but leaves city, mobile number and country ISO as "".
			profile.setName(objProfile.getString("name"));
			profile.setEmail(objProfile.getString("email"));
			profile.setGender(objProfile.getString("gender"));
			profile.setBirthdate(objProfile.getString("birthdate"));
			profile.setCity(objProfile.getString("city"));
			profile.setMobileNo(objProfile.getString("mobile_no"));
			profile.setCountryIso(objProfile.getString("country_iso"));
		} catch (JSONException e) {
		}
		return profile;
	}
}
