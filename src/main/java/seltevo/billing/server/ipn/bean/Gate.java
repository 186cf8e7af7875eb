/*
 * Holds one gate row and has no logic of its own: each getter returns what its setter stored. The
 * two Calendar dates are therefore kept by reference, so changing a Calendar after passing it to
 * setDate1 or setDate2 changes the gate's date as well.
 */
package seltevo.billing.server.ipn.bean;

import java.util.Calendar;

/**
 * Gate of table ipn_gate_<mid>: a firewall daemon at host:port, reached with keyword, active from
 * date1 to date2.
 */
public class Gate {
	private int ID;
	private String host;
	private int port;
	private String keyword;
	private String comment;
	private Calendar date1;
	private Calendar date2;

	public int getID() {
		return ID;
	}

	public void setID(int ID) {
		this.ID = ID;
	}

	public String getHost() {
		return host;
	}

	public void setHost(String host) {
		this.host = host;
	}

	public int getPort() {
		return port;
	}

	public void setPort(int port) {
		this.port = port;
	}

	public String getKeyword() {
		return keyword;
	}

	public void setKeyword(String keyword) {
		this.keyword = keyword;
	}

	public String getComment() {
		return comment;
	}

	public void setComment(String comment) {
		this.comment = comment;
	}

	public Calendar getDate1() {
		return date1;
	}

	public void setDate1(Calendar date1) {
		this.date1 = date1;
	}

	public Calendar getDate2() {
		return date2;
	}

	public void setDate2(Calendar date2) {
		this.date2 = date2;
	}
}
