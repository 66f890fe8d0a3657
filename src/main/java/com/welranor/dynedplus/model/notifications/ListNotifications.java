/*
 * Reads a notification payload into a ListTips: the "notification" string becomes the message, and
 * the "tips" string is handed to Tips.parseToListTips.
 */
package com.welranor.dynedplus.model.notifications;

import com.welranor.dynedplus.model.tips.ListTips;
import com.welranor.dynedplus.model.tips.Tips;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class ListNotifications implements Serializable{
	private String message = "";
	private List<Tips> listTips = new ArrayList<>();

	public ListNotifications() {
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
	 * Returns a ListTips, not a ListNotifications. A missing "notification" key leaves the default
	 * empty message and list. If only "tips" is missing, the message is already set and the list
	 * stays empty.
	 */
	public static ListTips parseToListTips(String data) {
		ListTips list = new ListTips();
		try {
			JSONObject objTips = new JSONObject(data);
			list.setMessage(objTips.getString("notification"));
			String tipsData = objTips.getString("tips");
			list.setListTips(Tips.parseToListTips(tipsData));

		} catch (JSONException e) {
		}
		return list;
	}
}
