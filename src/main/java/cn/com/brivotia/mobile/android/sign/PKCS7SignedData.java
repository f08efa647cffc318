package cn.com.brivotia.mobile.android.sign;

import java.math.BigInteger;
import java.security.cert.Certificate;

/**
 * PKCS7签名的组成项，由PKCS7SignedDataGenerater编码
 */
public class PKCS7SignedData {

	String digestAlgOid;
	String digestEncryptionAlgOid;
	byte[] content;
	byte[] signCertIssuerSubjectDer;
	BigInteger signCertSN;
	byte[] signature;
	Certificate[] certs;

	public void setDigestAlgOid(String digestAlgOid) {
		this.digestAlgOid = digestAlgOid;
	}

	public void setDigestEncryptionAlgOid(String digestEncryptionAlgOid) {
		this.digestEncryptionAlgOid = digestEncryptionAlgOid;
	}

	/**
	 * 绑定原文；不设置则为不绑原文的签名
	 */
	public void setContent(byte[] content) {
		this.content = content;
	}

	public void setSignCertIssuerSubjectDer(byte[] signCertIssuerSubjectDer) {
		this.signCertIssuerSubjectDer = signCertIssuerSubjectDer;
	}

	public void setSignCertSN(BigInteger signCertSN) {
		this.signCertSN = signCertSN;
	}

	public void setSignature(byte[] signature) {
		this.signature = signature;
	}

	public void setCerts(Certificate[] certs) {
		this.certs = certs;
	}
}
