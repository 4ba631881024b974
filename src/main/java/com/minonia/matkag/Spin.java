/*
 * Holds one market's ten text fields, which are filled through setters; only some of them have
 * getters, and no value is checked or converted.
 */
package com.minonia.matkag;

// One market of the spinner in Single and Jodi
public class Spin {
	/**
	 * Every value stays as the text it was set to; mid, cmid, open and open2 can be set but have
	 * no getter.
	 */
	private String id, mid, cmid, name, time, time2, open, open2, closed, closed2;

	public String getId() { return id; }
	public void setId(String id) { this.id = id; }
	public void setMid(String mid) { this.mid = mid; }
	public void setCmid(String cmid) { this.cmid = cmid; }
	public String getName() { return name; }
	public void setName(String name) { this.name = name; }
	public String getTime() { return time; }
	public void setTime(String time) { this.time = time; }
	public String getTime2() { return time2; }
	public void setTime2(String time2) { this.time2 = time2; }
	public void setOpen(String open) { this.open = open; }
	public void setOpen2(String open2) { this.open2 = open2; }
	public String getClosed() { return closed; }
	public void setClosed(String closed) { this.closed = closed; }
	public String getClosed2() { return closed2; }
	public void setClosed2(String closed2) { this.closed2 = closed2; }
}
