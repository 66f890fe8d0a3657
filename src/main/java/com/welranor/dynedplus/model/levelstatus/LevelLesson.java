/*
 * Holds a lesson's code and lock flag, and builds them from the "lessons" array that
 * LevelUnit.parseUnits passes in for each unit.
 */
package com.welranor.dynedplus.model.levelstatus;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LevelLesson implements Serializable {
	private String code = "";
	private int lock = 1;

	public LevelLesson() {
	}

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public int getLock() {
		return lock;
	}

	public void setLock(int lock) {
		this.lock = lock;
	}

	/**
	 * A JSONException on any element, such as a missing "code" or "lock", drops every lesson
	 * already parsed, so one bad lesson leaves its unit with an empty list.
	 */
	public static List<LevelLesson> parseLessons(JSONArray lessons) {
		List<LevelLesson> list;
		try {
			LevelLesson lesson;
			list = new ArrayList<>();
			for (int i = 0; i < lessons.length(); i++) {
				lesson = new LevelLesson();
				JSONObject objLesson = lessons.getJSONObject(i);
				lesson.setCode(objLesson.getString("code"));
				lesson.setLock(objLesson.getInt("lock"));

				list.add(lesson);
			}
		} catch (JSONException e) {
			list = new ArrayList<>();
		}
		return list;
	}
}
