package cn.com.brivotia.mobile.android;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.math.BigInteger;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.PublicKey;
import java.security.Signature;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.Date;

import javax.security.auth.x500.X500Principal;

import org.bouncycastle.asn1.ASN1OctetString;
import org.bouncycastle.asn1.cms.ContentInfo;
import org.bouncycastle.asn1.cms.IssuerAndSerialNumber;
import org.bouncycastle.asn1.cms.SignedData;
import org.bouncycastle.asn1.cms.SignerInfo;
import org.bouncycastle.asn1.x509.X509Name;
import org.bouncycastle.jce.PKCS10CertificationRequest;
import org.bouncycastle.util.encoders.Base64;
import org.bouncycastle.x509.X509V1CertificateGenerator;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

import com.dalsavel.tsm.pds.dev.AppTestRunner;

@RunWith(AppTestRunner.class)
public class InfosecAndroidSecurityTest {
	private static final String DN = "CN=u1,OU=exampleunit,O=CARDCORP";
	private static final String PIN = "11111111";

	private InfosecAndroidSecurity sec;
	private KeyPair ca;

	@Before
	public void setUp() throws Exception {
		sec = new InfosecAndroidSecurity(RuntimeEnvironment.getApplication());
		KeyPairGenerator g = KeyPairGenerator.getInstance("RSA");
		g.initialize(1024);
		ca = g.generateKeyPair();
	}

	/** the test CA issues a certificate for the request's key (the cert_p7 of the server) */
	private String issue(X500Principal subject, PublicKey key) throws Exception {
		X509V1CertificateGenerator gen = new X509V1CertificateGenerator();
		gen.setSerialNumber(BigInteger.valueOf(0x1234));
		gen.setIssuerDN(new X509Name("CN=Test CA,O=CARDCORP"));
		gen.setSubjectDN(subject);
		gen.setNotBefore(new Date(System.currentTimeMillis() - 60000));
		gen.setNotAfter(new Date(System.currentTimeMillis() + 86400000L));
		gen.setPublicKey(key);
		gen.setSignatureAlgorithm("SHA1WithRSA");
		return new String(Base64.encode(gen.generate(ca.getPrivate()).getEncoded()));
	}

	private PKCS10CertificationRequest createP10() throws Exception {
		String p10 = sec.CreateP10(DN, "SHA1WithRSA", "1024", PIN);
		assertEquals("00000000", sec.getLastErrnum);
		return new PKCS10CertificationRequest(Base64.decode(p10));
	}

	private static X500Principal subject(PKCS10CertificationRequest req) throws Exception {
		return new X500Principal(req.getCertificationRequestInfo().getSubject().getEncoded());
	}

	@Test
	public void createP10GivesSignedRequestOfTheSubject() throws Exception {
		PKCS10CertificationRequest req = createP10();
		assertTrue(req.verify());
		assertEquals("1.2.840.113549.1.1.5", req.getSignatureAlgorithm().getAlgorithm().getId());
		assertEquals(new X500Principal(DN), subject(req));
		// the self-signed placeholder certificate is in the key store until the CA's one comes
		assertEquals("CN=root,O=ExampleOrg", sec.GetSignerCertInfo(2));

		assertTrue(sec.CreateP10(DN, "MD5WithRSA", "1024", PIN).startsWith("Error Msg:"));
		assertEquals("10010001", sec.getLastErrnum);
	}

	@Test
	public void importCertReplacesCertificateOfTheKey() throws Exception {
		PKCS10CertificationRequest req = createP10();
		assertEquals("00000000", sec.ImportCert(issue(subject(req), req.getPublicKey()), PIN));
		assertEquals("O=CARDCORP,OU=exampleunit,CN=u1", sec.GetSignerCertInfo(1));
		assertEquals("CN=Test CA,O=CARDCORP", sec.GetSignerCertInfo(2));
		assertEquals("1234", sec.GetSignerCertInfo(5));

		// a certificate of another key is refused, the stored one stays
		KeyPair other = KeyPairGenerator.getInstance("RSA").generateKeyPair();
		assertTrue(sec.ImportCert(issue(new X500Principal("CN=u2"), other.getPublic()), PIN).startsWith("Error Msg:"));
		assertEquals("10020017", sec.getLastErrnum);
		assertEquals("O=CARDCORP,OU=exampleunit,CN=u1", sec.GetSignerCertInfo(1));
	}

	@Test
	public void signsWithTheStoredKey() throws Exception {
		PKCS10CertificationRequest req = createP10();
		sec.ImportCert(issue(subject(req), req.getPublicKey()), PIN);
		X509Certificate cert = sec.GetSignerCert();
		byte[] text = "order=0009".getBytes("UTF-8");

		Signature v = Signature.getInstance("SHA1WithRSA");
		v.initVerify(req.getPublicKey());
		v.update(text);
		assertTrue(v.verify(Base64.decode(sec.RAWSign(text, PIN))));

		SignedData sd = SignedData.getInstance(ContentInfo.getInstance(
				Base64.decode(sec.AttachedSign(text, PIN))).getContent());
		assertArrayEquals(text, ((ASN1OctetString) sd.getEncapContentInfo().getContent()).getOctets());
		SignerInfo si = SignerInfo.getInstance(sd.getSignerInfos().getObjectAt(0));
		assertEquals(cert.getSerialNumber(),
				IssuerAndSerialNumber.getInstance(si.getSID().getId()).getSerialNumber().getValue());
		X509Certificate inP7 = (X509Certificate) CertificateFactory.getInstance("X.509").generateCertificate(
				new ByteArrayInputStream(sd.getCertificates().getObjectAt(0).toASN1Primitive().getEncoded()));
		v.initVerify(inP7);
		v.update(text);
		assertTrue(v.verify(si.getEncryptedDigest().getOctets()));

		SignedData detached = SignedData.getInstance(ContentInfo.getInstance(
				Base64.decode(sec.DetachedSign(text, PIN))).getContent());
		assertNull(detached.getEncapContentInfo().getContent());

		assertTrue(sec.AttachedSign(text, "wrong").startsWith("Error Msg:"));
	}
}
