/*
 * Carries one row between the event stores, the reporters and the upload body.
 */
package com.ixriza.ctk.model;

/**
 * One event row: its JSON data, the what-name that routes it, and its stored id.
 */
public class EventModel {
    /**
     * 0 until EventDbManager inserts the row and writes its id back; deletes after upload match on
     * this id.
     */
    private long id;
    private String whatName;
    /**
     * JSON text of the event, parsed back into a map when a batch is sent.
     */
    private String data;
    private long timeMillis;
    private int status;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getWhatName() {
        return whatName;
    }

    public void setWhatName(String whatName) {
        this.whatName = whatName;
    }

    public String getData() {
        return data;
    }

    public void setData(String data) {
        this.data = data;
    }

    public long getTimeMillis() {
        return timeMillis;
    }

    public void setTimeMillis(long timeMillis) {
        this.timeMillis = timeMillis;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    @Override
    public String toString() {
        // Includes the whole data text, so a logged row shows its full content.
        return "EventModel{id=" + id + ", whatName=" + whatName + ", timeMillis=" + timeMillis
                + ", status=" + status + ", data=" + data + "}";
    }
}
