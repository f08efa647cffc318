/*
 * Holds one cardorder row as strings; OrderDao fills it from a query and puts the table's psamnum
 * column into imei. Fields are public and also have plain accessors, so they can be set either
 * way. A fixed serialVersionUID keeps the serialized form tied to this value. Changing the fields
 * without changing it can break reading objects serialized earlier.
 */
package raltenex.yc.com.pingdingshanui.database;

import java.io.Serializable;

public class OrderInfo implements Serializable{
	private static final long serialVersionUID = 2L;
	public String orderseq;
	public String imei;
	public String sessionid;
	public String upflag;
	public String tac;
	public String uptime;
	public String upday;
	public String amount;

	public String getOrderseq() {
		return orderseq;
	}

	public void setOrderseq(String orderseq) {
		this.orderseq = orderseq;
	}

	public String getImei() {
		return imei;
	}

	public void setImei(String imei) {
		this.imei = imei;
	}

	public String getSessionid() {
		return sessionid;
	}

	public void setSessionid(String sessionid) {
		this.sessionid = sessionid;
	}

	public String getUpflag() {
		return upflag;
	}

	public void setUpflag(String upflag) {
		this.upflag = upflag;
	}

	public String getUptime() {
		return uptime;
	}

	public void setUptime(String uptime) {
		this.uptime = uptime;
	}

	public String getTac() {
		return tac;
	}

	public void setTac(String tac) {
		this.tac = tac;
	}

	public String getUpday() {
		return upday;
	}

	public void setUpday(String upday) {
		this.upday = upday;
	}

	public String getAmount() {
		return amount;
	}

	public void setAmount(String amount) {
		this.amount = amount;
	}
}
