/*
 * Plain holder for one revoked certificate's serial number, revocation time and a list of
 * extension objects, used through getters and setters.
 */
package cn.com.brivotia.mobile.android.sign;

import java.math.BigInteger;
import java.util.ArrayList;
import java.util.Date;

public class RevokedCertificate {
	
	private BigInteger revokedSerialNumber;
	private Date revokedTime;
	/**
	 * Starts empty, so it is non-null until the setter replaces it; the getter returns this list
	 * itself, not a copy.
	 */
	private ArrayList<Object> extensions = new ArrayList<Object>();

	public BigInteger getRevokedSerialNumber() {
		return revokedSerialNumber;
	}
	public void setRevokedSerialNumber(BigInteger revokedSerialNumber) {
		this.revokedSerialNumber = revokedSerialNumber;
	}
	public Date getRevokedTime() {
		return revokedTime;
	}
	public void setRevokedTime(Date revokedTime) {
		this.revokedTime = revokedTime;
	}
	public ArrayList<Object> getExtensions() {
		return extensions;
	}
	public void setExtensions(ArrayList<Object> extensions) {
		this.extensions = extensions;
	}
	
	
	

}
