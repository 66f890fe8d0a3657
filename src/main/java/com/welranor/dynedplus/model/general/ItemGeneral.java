package com.welranor.dynedplus.model.general;

/**
 * One row of a general list, e.g. a level card: its text, a status line, a 1-based index and its
 * lock (1 = locked).
 */
public class ItemGeneral {
    private String value = "", status = "";
    private int index = 0, lock = 0;

    /**
     * There are no setters, so a changed status or lock means building a new item.
     */
    public ItemGeneral(String value, String status, int index, int lock) {
        this.value = value;
        this.status = status;
        this.index = index;
        this.lock = lock;
    }

    public String getValue() {
        return value;
    }

    public String getStatus() {
        return status;
    }

    public int getIndex() {
        return index;
    }

    public int getLock() {
        return lock;
    }
}
