/*
 * Pairs a message with a list of Tips, both parsed from one JSON object: "message" gives the text
 * and the "tips" string goes to Tips.parseToListTips.
 */
package com.welranor.dynedplus.model.tips;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class ListTips implements Serializable{
	private String message = "";
	private List<Tips> listTips = new ArrayList<>();

	public ListTips() {
	}

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public List<Tips> getListTips() {
		return listTips;
	}

	public void setListTips(List<Tips> listTips) {
		this.listTips = listTips;
	}

	/**
	 * A JSONException keeps whatever was set before it, so a missing "tips" key still gives the
	 * parsed message, with an empty list.
	 */
	public static ListTips parseToListTips(String data) {
		ListTips list = new ListTips();
		try {
			JSONObject objTips = new JSONObject(data);
			list.setMessage(objTips.getString("message"));
			String tipsData = objTips.getString("tips");
			list.setListTips(Tips.parseToListTips(tipsData));

		} catch (JSONException e) {
		}
		return list;
	}
}
