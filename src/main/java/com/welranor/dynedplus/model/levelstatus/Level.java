/*
 * Holds one level of a course tree read from JSON, with its lock and point values and a list of
 * LevelUnit objects that each hold LevelLesson objects. parseLevels walks the "level_info" array
 * and passes each level's "units" array to LevelUnit.parseUnits, which in turn passes each unit's
 * "lessons" to LevelLesson.parseLessons, so the tree is filled top-down in one pass. All three
 * classes implement Serializable.
 */
package com.welranor.dynedplus.model.levelstatus;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Level implements Serializable {
	private int id = 0;
	private String code = "";
	private String name = "";
	private String fileName = "";
	/**
	 * Starts at 1, so a Level made with the no-argument constructor keeps 1 until setLock runs;
	 * parseLevels always overwrites it from the "lock" key.
	 */
	private int lock = 1;
	private int minPoint = 0;
	private int lockPoint = 0;
	private int badgeCompleted = 0;
	private List<LevelUnit> levelUnits = new ArrayList<>();

	public Level() {
	}

	public String getCode() {
		return code;
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getFileName() {
		return fileName;
	}

	public void setFileName(String fileName) {
		this.fileName = fileName;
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

	public int getBadgeCompleted() {
		return badgeCompleted;
	}

	public void setBadgeCompleted(int badgeCompleted) {
		this.badgeCompleted = badgeCompleted;
	}

	public List<LevelUnit> getLevelUnits() {
		return levelUnits;
	}

	public void setLevelUnits(List<LevelUnit> levelUnits) {
		this.levelUnits = levelUnits;
	}

	/**
	 * Returns one Level per "level_info" entry, in array order. A JSONException here, such as a
	 * missing key or a non-integer "id", drops the levels already built and returns an empty list,
	 * never a partial one. A bad entry inside a unit's array only empties that unit list, because
	 * parseUnits catches its own errors.
	 */
	public static List<Level> parseLevels(String data) {
		List<Level> list;
		try {
			Level level;
			list = new ArrayList<>();
			JSONObject objDataLanguage = new JSONObject(data);
			JSONArray arrLevel = objDataLanguage.getJSONArray("level_info");
			for (int i = 0; i < arrLevel.length(); i++) {
				level = new Level();
				JSONObject objLevel = arrLevel.getJSONObject(i);
				level.setId(objLevel.getInt("id"));
				level.setCode(objLevel.getString("code"));
				level.setName(objLevel.getString("name"));
				level.setFileName(objLevel.getString("file"));
				level.setLock(objLevel.getInt("lock"));
				level.setMinPoint(objLevel.getInt("min_point"));
				level.setLockPoint(objLevel.getInt("lock_point"));
				level.setBadgeCompleted(objLevel.getInt("badge_completed"));
				level.setLevelUnits(LevelUnit.parseUnits(objLevel.getJSONArray("units")));

				list.add(level);
			}
		} catch (JSONException e) {
			list = new ArrayList<>();
		}
		return list;
	}
}
