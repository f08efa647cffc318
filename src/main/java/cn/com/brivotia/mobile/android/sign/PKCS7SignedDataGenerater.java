package cn.com.brivotia.mobile.android.sign;

import org.bouncycastle.asn1.ASN1EncodableVector;
import org.bouncycastle.asn1.ASN1Encoding;
import org.bouncycastle.asn1.ASN1ObjectIdentifier;
import org.bouncycastle.asn1.ASN1Set;
import org.bouncycastle.asn1.DERNull;
import org.bouncycastle.asn1.DEROctetString;
import org.bouncycastle.asn1.DERSet;
import org.bouncycastle.asn1.cms.CMSObjectIdentifiers;
import org.bouncycastle.asn1.cms.ContentInfo;
import org.bouncycastle.asn1.cms.IssuerAndSerialNumber;
import org.bouncycastle.asn1.cms.SignedData;
import org.bouncycastle.asn1.cms.SignerIdentifier;
import org.bouncycastle.asn1.cms.SignerInfo;
import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.asn1.x509.AlgorithmIdentifier;
import org.bouncycastle.asn1.x509.Certificate;

/**
 * 把PKCS7SignedData编码为DER格式的PKCS7 SignedData（一个签名者，无签名属性）
 */
public class PKCS7SignedDataGenerater {

	private PKCS7SignedData data;

	public PKCS7SignedDataGenerater(PKCS7SignedData data) {
		this.data = data;
	}

	public byte[] generatePKCS7SignedData() throws Exception {
		AlgorithmIdentifier digestAlg = new AlgorithmIdentifier(
				new ASN1ObjectIdentifier(data.digestAlgOid), DERNull.INSTANCE);
		AlgorithmIdentifier encryptionAlg = new AlgorithmIdentifier(
				new ASN1ObjectIdentifier(data.digestEncryptionAlgOid), DERNull.INSTANCE);

		SignerIdentifier sid = new SignerIdentifier(new IssuerAndSerialNumber(
				X500Name.getInstance(data.signCertIssuerSubjectDer), data.signCertSN));
		SignerInfo signerInfo = new SignerInfo(sid, digestAlg, (ASN1Set) null, encryptionAlg,
				new DEROctetString(data.signature), (ASN1Set) null);

		ContentInfo content = new ContentInfo(CMSObjectIdentifiers.data,
				data.content == null ? null : new DEROctetString(data.content));

		ASN1EncodableVector certs = new ASN1EncodableVector();
		for (java.security.cert.Certificate cert : data.certs) {
			certs.add(Certificate.getInstance(cert.getEncoded()));
		}

		SignedData signedData = new SignedData(new DERSet(digestAlg), content,
				new DERSet(certs), null, new DERSet(signerInfo));
		return new ContentInfo(CMSObjectIdentifiers.signedData, signedData)
				.getEncoded(ASN1Encoding.DER);
	}
}
