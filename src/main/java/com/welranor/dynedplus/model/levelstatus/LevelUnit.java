/*
 * Holds a unit's code, lock flag, point values and lessons, and builds them from the "units" array
 * that Level.parseLevels passes in; each unit's "lessons" array goes to LevelLesson.parseLessons.
 */
package com.welranor.dynedplus.model.levelstatus;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LevelUnit implements Serializable {
	private String code = "";
	private int lock = 1;
	private int minPoint = 0;
	private int lockPoint = 0;
	/**
	 * Starts empty rather than null, so a unit made with the no-argument constructor can be
	 * iterated before setLevelLessons runs.
	 */
	private List<LevelLesson> levelLessons = new ArrayList<>();

	public LevelUnit() {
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

	public int getMinPoint() {
		return minPoint;
	}

	public void setMinPoint(int minPoint) {
		this.minPoint = minPoint;
	}

	public int getLockPoint() {
		return lockPoint;
	}

	public void setLockPoint(int lockPoint) {
		this.lockPoint = lockPoint;
	}

	public List<LevelLesson> getLevelLessons() {
		return levelLessons;
	}

	public void setLevelLessons(List<LevelLesson> levelLessons) {
		this.levelLessons = levelLessons;
	}

	/**
	 * Returns units in array order. A missing or mistyped "code", "lock", "min_point",
	 * "lock_point" or "lessons" key on any unit throws JSONException, which drops every unit
	 * parsed so far and returns an empty list. A bad entry inside "lessons" does not do this,
	 * because parseLessons catches its own errors.
	 */
	public static List<LevelUnit> parseUnits(JSONArray units) {
		List<LevelUnit> list;
		try {
			LevelUnit unit;
			list = new ArrayList<>();
			for (int i = 0; i < units.length(); i++) {
				unit = new LevelUnit();
				JSONObject objUnit = units.getJSONObject(i);
				unit.setCode(objUnit.getString("code"));
				unit.setLock(objUnit.getInt("lock"));
				unit.setMinPoint(objUnit.getInt("min_point"));
				unit.setLockPoint(objUnit.getInt("lock_point"));
				unit.setLevelLessons(LevelLesson.parseLessons(objUnit.getJSONArray("lessons")));

				list.add(unit);
			}
		} catch (JSONException e) {
			list = new ArrayList<>();
		}
		return list;
	}
}
