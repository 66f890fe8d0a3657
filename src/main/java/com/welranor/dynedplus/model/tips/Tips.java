package com.welranor.dynedplus.model.tips;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * One study tip: a title and its content as HTML.
 */
public class Tips implements Serializable {
	private String title = "";
	private String content = "";

	public Tips() {
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	/**
	 * Takes the tips array as text. Errors are swallowed: the result is never null and keeps the
	 * tips parsed before the failure.
	 */
	public static List<Tips> parseToListTips(String data) {
		List<Tips> list = new ArrayList<>();
		try {
			// Text that is not a JSON array gives an empty list.
			JSONArray arrTips = new JSONArray(data);
			for (int i = 0; i < arrTips.length(); i++) {
				Tips tips = new Tips();
				tips.setTitle(arrTips.getJSONObject(i).getString("title"));
				// A tip without "content" is not added, and every tip after it is lost too.
				tips.setContent(arrTips.getJSONObject(i).getString("content"));
				list.add(tips);
			}
		} catch (JSONException e) {
		}
		return list;
	}
}
