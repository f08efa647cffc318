/*
 * Keeps a one-time-password seed and an RSA signing key in the app's private storage, and exposes
 * them through string-returning wrapper methods. CreateP10 makes the key pair and a self-signed
 * certificate, writes both to android.bks under one fixed alias, and returns a Base64 PKCS#10
 * request. ImportCert, the certificate readers, the signing methods and ChangePIN all reopen that
 * file, so CreateP10 must run first, and getTOTPPassword likewise needs writeSeed to have run.
 * Every call records its outcome in getLastErrnum, where "00000000" means success. Failing calls
 * usually return "Error Msg:" text in place of their normal result.
 */
package cn.com.brivotia.mobile.android;

import android.content.Context;

import cn.com.brivotia.mobile.android.otp.TOTPUtil;
import cn.com.brivotia.mobile.android.sign.PKCS7SignedData;
import cn.com.brivotia.mobile.android.sign.PKCS7SignedDataGenerater;
import cn.com.brivotia.mobile.android.util.Util;

import java.io.ByteArrayInputStream;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Field;
import java.math.BigInteger;
import java.security.InvalidKeyException;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.PrivateKey;
import java.security.Provider;
import java.security.PublicKey;
import java.security.SecureRandom;
import java.security.Security;
import java.security.Signature;
import java.security.SignatureException;
import java.security.UnrecoverableKeyException;
import java.security.cert.Certificate;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.CertificateParsingException;
import java.security.cert.X509Certificate;
import java.util.Calendar;
import java.util.Collection;
import java.util.Date;
import java.util.Enumeration;

import javax.security.auth.x500.X500Principal;

import org.apache.http.util.EncodingUtils;
import org.bouncycastle.asn1.DERObjectIdentifier;
import org.bouncycastle.asn1.pkcs.CertificationRequest;
import org.bouncycastle.asn1.x509.AlgorithmIdentifier;
import org.bouncycastle.asn1.x509.X509Name;
import org.bouncycastle.jce.PKCS10CertificationRequest;
import org.bouncycastle.jce.provider.BouncyCastleProvider;
import org.bouncycastle.util.encoders.Base64;
import org.bouncycastle.x509.X509V1CertificateGenerator;

/**
 * java security类
 */
public class InfosecAndroidSecurity 
{
	/**
	 * Context对象，用于读写应用私有目录中的文件
	 */
	private Context context;
	
	/**
	 * 最近一次产生的错误编号 
	 */
	public String getLastErrnum;
	
	/**
	 * 构造时注册BC Provider
	 */
	@SuppressWarnings("deprecation")
	public InfosecAndroidSecurity(Context _context)
	{
		// Security.addProvider does nothing when a provider with the same name is already
		// registered, so building several instances does not stack Bouncy Castle entries.
		Provider provider = new BouncyCastleProvider();
		Security.addProvider(provider);
		context = _context;
	}
	
	/**
	 * 封装了otp的种子写入方法
	 * @param seedHEX String 待写入的种子
	 * @return getLastErrnum String 最近一次错误结果编号
	 */
	public String writeSeed(String seedHEX)
	{
		// Each call starts by setting the success code, so getLastErrnum only reflects the most
		// recent call.
		getLastErrnum = "00000000";
		
		try
		{
			// The result is discarded; the parse only rejects non-hex input, with code 20010016,
			// before any file is opened, so a bad seed never overwrites the stored one.
			new BigInteger(seedHEX, 16).toByteArray();
			
			FileOutputStream fout = null;
            // MODE_PRIVATE replaces any earlier totp.seed, so only the latest seed is kept, stored
            // as the hex text itself.
            fout = context.openFileOutput("totp.seed", Context.MODE_PRIVATE);
            try {
                fout.write(seedHEX.getBytes());
            } finally {
                fout.close();
            }
		} catch (FileNotFoundException e) {
			getLastErrnum = "20010013";
			return "Error Msg:"+e.getMessage();
		} catch (NumberFormatException e)
		{
			getLastErrnum = "20010016";
			return "Error Msg:"+e.getMessage();
		}catch(IOException e)
		{
			getLastErrnum = "20010008";
			return "Error Msg:"+e.getMessage();
		}
		
		// On success the return value is the code "00000000"; on failure it is the message text,
		// and the code is only in the field.
		return getLastErrnum;
	}
	
	/**
	 * 封装了otp算法生成otp的方法
	 * @return otp String otp密码
	 */
	public String getTOTPPassword()
	{
		// This default is returned on every failure path, so callers must check getLastErrnum to
		// tell a real password from a failed read.
		String otp = "000000";
		getLastErrnum = "00000000";
		
		try
		{
			FileInputStream fis = context.openFileInput("totp.seed");
			String seedHEX;
			try {
				// available() on a local file input stream is used as the whole file size, and the
				// bytes are read in a single read call.
				int length = fis.available();   
		        byte [] bytes = new byte[length];    
		        fis.read(bytes);    
		        seedHEX = EncodingUtils.getString(bytes, "UTF-8");
			} finally {
				fis.close();
			}
	        
			// The hex text is turned into raw seed bytes, then passed with 6 and 60 to
			// TOTPUtil.generateTOTP.
			otp = TOTPUtil.generateTOTP(hexToBytes(seedHEX), 6, 60);
		} catch (FileNotFoundException e) {
			getLastErrnum = "20010013";
		} catch (IOException e) {
			getLastErrnum = "20010008";
		} catch (NumberFormatException e) {
			getLastErrnum = "20010016";
		} catch (Exception e) {
		}
		return otp;
	}
	
	/**
	 * Turns hex text into exactly ceil(length/2) bytes. It removes the sign byte that BigInteger
	 * adds and pads on the left with zeros.
	 */
	private static byte[] hexToBytes(String hex)
	{
		// toByteArray gives the minimal two's-complement form. For "ff" it yields 00 FF, with a
		// leading sign byte; for "0001" it yields only 01.
		byte[] raw = new BigInteger(hex, 16).toByteArray();
		int len = (hex.length() + 1) / 2;
		byte[] out = new byte[len];
		int n = Math.min(raw.length, len);
		// Copies the low n bytes to the right end of out. "ff" gives len 1 and n 1, so only FF is
		// kept. "0001" gives len 2 and n 1, so the result is 00 01 and the leading zero byte is
		// restored.
		System.arraycopy(raw, raw.length - n, out, len - n, n);
		return out;
	}
	
	/**
	 * 用于生成p10请求的方法
	 * @param DN String 证书主题，用于生成证书请求
	 * @param Algorithm String 证书的签名算法，目前的取值为SHA1WithRSA
	 * @param keylength String 证书的密钥长度
	 * @param keyStorePassword String 密钥库访问密码
	 * @return result String 证书请求
	 */
	public String CreateP10(String DN, String Algorithm,String keylength,String keyStorePassword)
	{
		getLastErrnum = "00000000";
		String result = null;
		
		//参数校验
		if(DN == null|| DN.trim().length() < 4 || Algorithm == null
				|| !(Algorithm.trim().equalsIgnoreCase("SHA1WithRSA"))
				|| !(keylength.equals("1024")||keylength.equals("2048")) ||keyStorePassword == null || keyStorePassword.trim().length() < 1)
		{
			// Validation requires a DN of at least 4 non-blank characters, the algorithm
			// SHA1WithRSA in any case, a key length of exactly "1024" or "2048", and a non-blank
			// password.
			getLastErrnum = "10010001";
			result = "Error Msg:参数错误";
			return result;
		}
		
		//(若已存在，则忽略此步骤) 添加BC provider
		Security.addProvider(new BouncyCastleProvider());
		
		//生成公私钥对
		KeyPair keyPair;
		PublicKey pubKey; 
		PrivateKey privKey;
		try
		{
			KeyPairGenerator keyPairGenerator = KeyPairGenerator.getInstance("RSA",new BouncyCastleProvider());
			// The key length text sets the RSA modulus size; for example "2048" produces a
			// 2048-bit key.
			keyPairGenerator.initialize(Integer.valueOf(keylength).intValue(), new SecureRandom());
			keyPair = keyPairGenerator.generateKeyPair();
			pubKey = keyPair.getPublic();
			privKey = keyPair.getPrivate();
		}
		catch(Exception e)
		{
			getLastErrnum = "10010007";
			return "Error Msg:"+e.getMessage();
		}
		
		/*
		 * 生成证书
		 */
		X509Certificate cert;
		try
		{
			// A version-1 certificate is generated with a fixed issuer name and signed with the
			// new private key itself. The private key must be stored in a KeyStore alongside at
			// least one certificate, so this certificate is that chain's only member.
			X509V1CertificateGenerator certGen = new X509V1CertificateGenerator();
	        certGen.setSubjectDN(new X509Name(DN));
	        // The serial number is a constant, so every certificate made here has the same serial.
	        // GetSignerCertInfo(5) shows it as A0000001.
	        certGen.setSerialNumber(new BigInteger("2684354561"));  
			
	        Long endtimetemp=new Date().getTime();
	        Date date = new Date(endtimetemp);
	        Calendar cal = Calendar.getInstance();
	        cal.setTime(date);
	        // The certificate is valid from now until one calendar month later. Calendar.add
	        // clamps the day of the month when the next month is shorter.
	        cal.add(Calendar.MONTH, 1);
	        Date month=cal.getTime();
	        
	        certGen.setNotBefore(new Date(endtimetemp));  
	        certGen.setNotAfter(month);  
	        certGen.setPublicKey(pubKey);
	        certGen.setIssuerDN(new X509Name("CN=root,O=ExampleOrg"));  
	        certGen.setSignatureAlgorithm(Algorithm);  
	      
	        cert = certGen.generateX509Certificate(privKey);  
		}
		catch(Exception e)
		{
			getLastErrnum = "10010002";
			return "Error Msg:"+e.getMessage();
		}	
		
		/*
		 * 将生成的证书放入KeyStore文件中，如果已存在配置文件，则替换
		 */
		try
		{
			X509Certificate[] caCertChain = new X509Certificate[1];
	        caCertChain[0] = cert;
			KeyStore ks = KeyStore.getInstance(KeyStore.getDefaultType());
			// Loading with null creates an empty keystore, so any existing android.bks, including
			// earlier keys and imported chains, is replaced entirely.
			ks.load(null, null);
			// The key entry is protected with the same password as the store. ImportCert, RAWSign,
			// Sign and ChangePIN all rely on this when they recover the key.
			ks.setKeyEntry("InfosecAlias", privKey, keyStorePassword.toCharArray(), caCertChain);
			// The keystore is saved before the request is built, so a failure in the PKCS#10 step
			// still leaves the new key on disk.
			FileOutputStream fos = context.openFileOutput("android.bks", Context.MODE_PRIVATE);
			try {
				ks.store(fos, keyStorePassword.toCharArray());
			} finally {
				fos.close();
			}
		}
		catch(Exception e)
		{
			getLastErrnum = "10010003";
			return "Error Msg:"+e.getMessage();
		}
		
		//生成证书请求
		try
		{
			// The subject here comes from X500Principal(DN), while the certificate used
			// X509Name(DN). The request is signed with the new private key and carries no
			// attributes.
			PKCS10CertificationRequest p10Request = new PKCS10CertificationRequest(
					Algorithm, new X500Principal(DN),
					keyPair.getPublic(), null, keyPair.getPrivate());
		
			//通过反射将签名算法标识替换为sha1WithRSAEncryption
			AlgorithmIdentifier algorithmIdentifier = new AlgorithmIdentifier(new DERObjectIdentifier("1.2.840.113549.1.1.5")	);
			// The private sigAlgId field of the CertificationRequest superclass is overwritten
			// after signing, so the encoding carries the given identifier. If that field name is
			// missing, NoSuchFieldException leads to code 10010099.
			Field field = CertificationRequest.class.getDeclaredField("sigAlgId");
			field.setAccessible(true);
			field.set(p10Request, algorithmIdentifier);
			byte[] b = p10Request.getEncoded();
			System.out.println(new String(b).toString());
			// The DER request is returned as plain Base64 with no PEM header lines.
			result = new String(Base64.encode(b)).toString();
		}catch(Exception e)
		{
			e.printStackTrace();
			getLastErrnum = "10010099";
			return "Error Msg:"+e.getMessage();
		}
		
		return result;
	}
	
	/**
	 * 用于将CA下发的证书导入至应用私有目录下的android.bks的文件中
	 * @param base64cert String 待导入证书，格式为base64编码的证书（证书链）
	 * @param keyStorePassword String 密钥库存取密码
	 * @return getLastErrnum String 最近一次产生的错误编号
	 */
	public String ImportCert(String base64cert, String keyStorePassword)
	{
		getLastErrnum = "00000000";
		//参数校验
		if(base64cert == null || base64cert.trim().length()==0 
				|| keyStorePassword == null || keyStorePassword.trim().length() < 1)
		{
			getLastErrnum = "10020001";
			return "Error Msg:参数错误";
		}

		//将证书转化为X509类型证书链
		try
		{
			// The input is Base64-decoded first. generateCertificates reads every certificate in
			// the decoded data, so a whole chain can be imported at once.
			ByteArrayInputStream bais = new ByteArrayInputStream(Base64.decode(base64cert.getBytes()));
			CertificateFactory cf = CertificateFactory.getInstance("X.509");
			Collection<? extends Certificate> col = cf.generateCertificates(bais);
			int clen = col.size();
			// The array is sized to the collection, so toArray fills it in place in the factory's
			// order.
			X509Certificate x509s[] = new X509Certificate[clen];
			col.toArray(x509s);
	
			//将证书链导入KeyStore
			KeyStore ks = KeyStore.getInstance(KeyStore.getDefaultType()) ; 
			FileInputStream fos = context.openFileInput("android.bks");
			try {
				ks.load(fos, keyStorePassword.toCharArray());
			} finally {
				fos.close();
			}
			// The key is recovered with the store password, because CreateP10 protected the entry
			// with that same password.
			PrivateKey prik =  (PrivateKey)ks.getKey("InfosecAlias", keyStorePassword.toCharArray());
		
			//校验公钥：取密码库中证书的证书，比较公钥base 64编码之后是否相同
			boolean vlidatepubkey=false;
			Certificate cert = ks.getCertificate("InfosecAlias");
			X509Certificate t = (X509Certificate) cert;
			PublicKey pubk = t.getPublicKey();
			
			//比较密钥库和导入证书的公钥是否相同
			for(int j=0;j<x509s.length;j++)
			{
				PublicKey importcertpubkey = x509s[j].getPublicKey();
				String mobilepubkey = new String(Base64.encode(pubk.getEncoded())).toString();
				String returnpublickey = new String(Base64.encode(importcertpubkey.getEncoded())).toString();
				if(mobilepubkey.equalsIgnoreCase(returnpublickey)){
					vlidatepubkey=true;
				}
			}
	
			if(!vlidatepubkey)
			{
				getLastErrnum ="10020017";
				return "Error Msg:导入证书公钥不匹配";
			}else if(vlidatepubkey)
			{
				//将密钥库写回应用私有目录
				ks.setKeyEntry("InfosecAlias",prik,keyStorePassword.toCharArray(), x509s);
				// Mode 0 equals Context.MODE_PRIVATE, so the file is truncated and rewritten.
				FileOutputStream output = context.openFileOutput("android.bks", 0);
				try {
					ks.store(output, keyStorePassword.toCharArray());
				} finally {
					output.close();
				}
				fos.close();
			}
		}catch (CertificateParsingException e)
		{
			e.printStackTrace();
			getLastErrnum = "10020012";
			return "Error Msg:"+e.getMessage();
		} catch (Exception e) {
			e.printStackTrace();
			getLastErrnum = "10020099";
			return "Error Msg:"+e.getMessage();
		}
		
		return getLastErrnum;
	}

	
	/**
	 * 从应用私有目录的密钥库中读取证书，并解析证书项
	 * @param type int 证书项定义号
	 * @return result String 请求结果
	 */
	public String GetSignerCertInfo(int type)
	{
		getLastErrnum = "00000000";
		String result = null;
		try
		{
			KeyStore ks = KeyStore.getInstance(KeyStore.getDefaultType());
			FileInputStream fos = context.openFileInput("android.bks");
			try {
				// A null password loads the entries without checking integrity, so certificate
				// details can be read without the PIN.
				ks.load(fos, null);
			} finally {
				fos.close();
			}
			// If the keystore has no aliases, the method returns null while the code stays
			// "00000000".
			Enumeration<String> e = ks.aliases();
			//取密钥库中第一个别名对应的证书
			if(e.hasMoreElements())
			{
				Certificate c = ks.getCertificate(e.nextElement());
				
				X509Certificate cert = (X509Certificate)c;
				//根据type返回对应的证书项
				if(type == 2)
				{
					result = cert.getIssuerDN().toString();
				}
				else if(type ==4)
				{
					String calendardate = Util.dateFormat(cert.getNotAfter());
					result = calendardate;
				}
				else if(type ==3)
				{
					String calendardate = Util.dateFormat(cert.getNotBefore());
					result = calendardate;
				}
				else if(type ==5)
				{
					// The serial is shown as upper-case hex. The constant 2684354561 set by
					// CreateP10 becomes A0000001.
					result = cert.getSerialNumber().toString(16).toUpperCase();
				}
				else if(type ==1)
				{
					result = cert.getSubjectDN().toString();
				}else
				{
					getLastErrnum = "10030001";
					return "获取证书参数错误";
				}
			}
		} catch (KeyStoreException e) {
			getLastErrnum = "10030003";
			return "Error Msg:"+e.getMessage();
		} catch (FileNotFoundException e) {
			getLastErrnum = "10030004";
			return "Error Msg:"+e.getMessage();
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
			getLastErrnum = "10030005";
			return "Error Msg:"+e.getMessage();
		} catch (CertificateException e) {
			getLastErrnum = "10030006";
			return "Error Msg:"+e.getMessage();
		}  catch (IOException e) {
			getLastErrnum = "10030008";
			return "Error Msg:"+e.getMessage();
		} catch (Exception e) {
			getLastErrnum = "10030099";
			return "Error Msg:"+e.getMessage();
		}
		
		return result;
	}
	
	
	/**
	 * 从应用私有目录的密钥库中读取证书
	 * @return result X509Certificate 签名证书
	 */
	public X509Certificate GetSignerCert()
	{
		getLastErrnum = "00000000";
		X509Certificate result = null;
		
		try
		{
			KeyStore ks = KeyStore.getInstance(KeyStore.getDefaultType());
			FileInputStream fos = context.openFileInput("android.bks");
			
			try {
				// This loads without a password, just like GetSignerCertInfo. Failures return
				// null, with the cause only in getLastErrnum.
				ks.load(fos, null);
			} finally {
				fos.close();
			}
			Enumeration<String> e = ks.aliases();
			
			//取密钥库中第一个别名对应的证书
			if(e.hasMoreElements())
			{
				Certificate c = ks.getCertificate(e.nextElement());
				result = (X509Certificate)c;
			}
			
		} catch (KeyStoreException e) {
			getLastErrnum = "10030003";
		} catch (FileNotFoundException e) {
			getLastErrnum = "10030004";
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
			getLastErrnum = "10030005";
		} catch (CertificateException e) {
			getLastErrnum = "10030006";
		}  catch (IOException e) {
			getLastErrnum = "10030008";
		} catch (Exception e) {
			getLastErrnum = "10030099";
		}
		
		return result;
	}
		
	/**
	 * 使用密钥对原文进行签名，不绑原文
	 * @param plaintxt byte[] 待签名原文
	 * @param keyStorePassword String 密钥库访问密码
	 * @return result String 签名值
	 */
	public String RAWSign(byte[] plaintxt, String keyStorePassword)
	{
		getLastErrnum = "00000000";
		String result = null;
		
		try
		{
			//根据密钥库中的证书获取签名所需的私钥
			KeyStore ks = KeyStore.getInstance(KeyStore.getDefaultType());
			FileInputStream fos = context.openFileInput("android.bks");
			try {
				ks.load(fos, keyStorePassword.toCharArray());
			} finally {
				fos.close();
			}
			PrivateKey pk = null;
			X509Certificate cert = null;
			Enumeration<?> aliases = ks.aliases();
			for (; aliases.hasMoreElements();)
			{

				String alias = (String) aliases.nextElement();
				// Only the first alias holding a key is used. The certificate comes from that
				// alias, but the key is always looked up under the fixed alias that CreateP10 and
				// ImportCert write.
				if (ks.isKeyEntry(alias))
				{
					pk = (PrivateKey) ks.getKey("InfosecAlias", keyStorePassword.toCharArray());
					cert = (X509Certificate) ks.getCertificate(alias);
					System.out.println(cert.getSubjectDN().toString());
					break;
				}
			}
			
			// Signature.getInstance without a provider uses the first registered provider that
			// supports SHA1WithRSA.
			Signature signature = Signature.getInstance("SHA1WithRSA");
			signature.initSign(pk);
			signature.update(plaintxt);
			byte[] sign = signature.sign();
            
			//将签名结果base64格式返回
			result = new String(Base64.encode(sign)).toString();
			
        } catch (InvalidKeyException e) {
        	getLastErrnum = "10040005";
			return "Error Msg:"+e.getMessage();
		} catch (SignatureException e) {
			getLastErrnum = "10040015";
			return "Error Msg:"+e.getMessage();
		} catch (KeyStoreException e) {
			getLastErrnum = "10040003";
			return "Error Msg:"+e.getMessage();
		} catch (FileNotFoundException e) {
			getLastErrnum = "10040004";
			return "Error Msg:"+e.getMessage();
		} catch (UnrecoverableKeyException e) {
			getLastErrnum = "10040010";
			return "Error Msg:"+e.getMessage();
		} catch (NoSuchAlgorithmException e) {
			getLastErrnum = "10040005";
			return "Error Msg:"+e.getMessage();
		} catch (CertificateException e) {
			getLastErrnum = "10040006";
			return "Error Msg:"+e.getMessage();
		}  catch (IOException e) {
			getLastErrnum = "10040008";
			return "Error Msg:"+e.getMessage();
		} catch (Exception e) {
			getLastErrnum = "10040099";
			return "Error Msg:"+e.getMessage();
		}
		
		return result;
	}
	

	/**
	 * 使用密钥对原文进行PKCS7签名(绑定原文)
	 * @param plaintxt byte[] 待签名原文
	 * @param keyStorePassword String 密钥库访问密码
	 * @return result String PKCS7签名
	 */
	public String AttachedSign(byte[] plaintxt, String keyStorePassword)
	{
		// Attached mode embeds plaintxt in the PKCS#7 structure.
		return Sign(plaintxt, keyStorePassword, true);
	}
	
	
	/**
	 * 使用密钥对原文进行PKCS7签名(不绑原文)
	 * @param plaintxt byte[] 待签名原文
	 * @param keyStorePassword String 密钥库访问密码
	 * @return result String PKCS7签名
	 */
	public String DetachedSign(byte[] plaintxt, String keyStorePassword)
	{
		// Detached mode leaves the content out, so the verifier must supply the original bytes.
		return Sign(plaintxt, keyStorePassword, false);
	}
	
	
	/**
	 * 使用密钥对原文进行PKCS7签名
	 * @param plaintxt byte[] 待签名原文
	 * @param keyStorePassword String 密钥库访问密码
	 * @param attachedsign boolean 是否绑定原文
	 * @return result String PKCS7签名
	 */
	private String Sign(byte[] plaintxt, String keyStorePassword,boolean attachedsign)
	{
		getLastErrnum = "00000000";
		String result = null;
		
		try
		{
			//根据密钥库中的证书获取签名所需的私钥
			KeyStore ks = KeyStore.getInstance(KeyStore.getDefaultType());
			FileInputStream fos = context.openFileInput("android.bks");
			try {
				ks.load(fos, keyStorePassword.toCharArray());
			} finally {
				fos.close();
			}
			PrivateKey pk = null;
			X509Certificate cert = null;
			Enumeration<?> aliases = ks.aliases();
			for (; aliases.hasMoreElements();)
			{
				String alias = (String) aliases.nextElement();
				if (ks.isKeyEntry(alias))
				{
					// The key is found the same way as in RAWSign: the first key-entry alias
					// supplies the certificate, and the fixed alias supplies the private key.
					pk = (PrivateKey) ks.getKey("InfosecAlias", keyStorePassword.toCharArray());
					cert = (X509Certificate) ks.getCertificate(alias);
					System.out.println(cert.getSubjectDN().toString());
					break;
				}
			}
			
			//签名
			Signature signature = Signature.getInstance("SHA1WithRSA");
			signature.initSign(pk);
			signature.update(plaintxt);
			// The signature value is computed over plaintxt directly, and the finished bytes are
			// passed to the PKCS#7 builder.
			byte[] sign = signature.sign();
            
			//组装PKCS7签名数据
			PKCS7SignedData p7sdp = new PKCS7SignedData();
            // These OID strings are written unchanged into the SignerInfo algorithm fields. They
            // must match the SHA1WithRSA signature produced above.
            p7sdp.setDigestAlgOid("1.3.14.3.2.26");
            p7sdp.setDigestEncryptionAlgOid("1.2.840.113549.1.1.1");
            if(attachedsign)
            {
            	p7sdp.setContent(plaintxt);
            }
            //生成SignerInfo签名项信息
            p7sdp.setSignCertIssuerSubjectDer(cert.getIssuerX500Principal().getEncoded());
            p7sdp.setSignCertSN(cert.getSerialNumber());
            p7sdp.setSignature(sign);
            
            //生成证书链
            java.security.cert.Certificate[] chain = new java.security.cert.Certificate[1];  
            // Only the signing certificate is embedded, even when ImportCert stored a longer
            // chain.
            chain[0] = cert;
            p7sdp.setCerts(chain);

            //生成PKCS7签名
            PKCS7SignedDataGenerater p7sdg = new PKCS7SignedDataGenerater(p7sdp);
            byte[] p7 = p7sdg.generatePKCS7SignedData();
            // The DER PKCS#7 bytes are returned Base64-encoded.
            result = new String(Base64.encode(p7)).toString(); 
        } catch (InvalidKeyException e) {
        	getLastErrnum = "10040005";
			return "Error Msg:"+e.getMessage();
		} catch (SignatureException e) {
			getLastErrnum = "10040015";
			return "Error Msg:"+e.getMessage();
		} catch (KeyStoreException e) {
			getLastErrnum = "10040003";
			return "Error Msg:"+e.getMessage();
		} catch (FileNotFoundException e) {
			getLastErrnum = "10040004";
			return "Error Msg:"+e.getMessage();
		} catch (UnrecoverableKeyException e) {
			getLastErrnum = "10040010";
			return "Error Msg:"+e.getMessage();
		} catch (NoSuchAlgorithmException e) {
			getLastErrnum = "10040005";
			return "Error Msg:"+e.getMessage();
		} catch (CertificateException e) {
			getLastErrnum = "10040006";
			return "Error Msg:"+e.getMessage();
		}  catch (IOException e) {
			getLastErrnum = "10040008";
			return "Error Msg:"+e.getMessage();
		} catch (Exception e) {
			getLastErrnum = "10040099";
			return "Error Msg:"+e.getMessage();
		}
		
		return result;
	}
	
	/**
	 * 用于修改密钥库的访问密码
	 * @param oldKeyStorePassword String 原密钥库访问密码
	 * @param newKeyStorePassword String 新密钥库访问密码
	 * @return 处理的错误代码和错误信息
	 */
	public String ChangePIN(String oldKeyStorePassword, String newKeyStorePassword)
	{
		String result = null;
		
		if(oldKeyStorePassword == null || oldKeyStorePassword.trim().length() < 1 
				||newKeyStorePassword == null || newKeyStorePassword.trim().length() < 1)
		{
			// This validation runs before the code is reset, so a rejected call reports 10010001
			// and does nothing else.
			getLastErrnum = "10010001";
			return "Error Msg:参数错误";
		}
		
		getLastErrnum = "00000000";
		try{
		//取出密钥库中的证书
			KeyStore ks = KeyStore.getInstance(KeyStore.getDefaultType());
			FileInputStream fos = context.openFileInput("android.bks");
			try {
				// The keystore is fully read and the stream closed before openFileOutput truncates
				// the same file.
				ks.load(fos, oldKeyStorePassword.toCharArray());
			} finally {
				fos.close();
			}
			// The key entry is re-protected with the new password below, so the entry and store
			// passwords stay equal. RAWSign, Sign and ImportCert need that equality to recover the
			// key.
			PrivateKey pk = (PrivateKey) ks.getKey("InfosecAlias", oldKeyStorePassword.toCharArray());
			// The whole stored chain is kept, including any certificates added by ImportCert.
			Certificate x509s[] = ks.getCertificateChain("InfosecAlias");
			
			fos.close(); // 关闭原有的文件流
			
		//修改密码后存入密钥库中
			FileOutputStream output = context.openFileOutput("android.bks", 0);
			try {
				ks.setKeyEntry("InfosecAlias", pk, newKeyStorePassword.toCharArray(), x509s);
				ks.store(output, newKeyStorePassword.toCharArray());
			} finally {
				output.close();
			}
			result = getLastErrnum;
		}catch(UnrecoverableKeyException e){
			getLastErrnum = "10050010";
			return "Error Msg:"+e.getMessage();
		}catch(FileNotFoundException e){
			getLastErrnum = "10050004";
			return "Error Msg:"+e.getMessage();
		}catch(KeyStoreException e)
		{
			getLastErrnum = "10050004";
			return "Error Msg:"+e.getMessage();
		}
		catch(NoSuchAlgorithmException e){
			getLastErrnum = "10050005";
			return "Error Msg:"+e.getMessage();
		} catch (CertificateException e) {
			getLastErrnum = "10050006";
			return "Error Msg:"+e.getMessage();
		} catch (IOException e) {
			// A wrong old password usually surfaces from KeyStore.load as an IOException and lands
			// here. A key that cannot be recovered gets 10050010 instead.
			getLastErrnum = "10050099";
			return "Error Msg:"+e.getMessage();
		}
		
		return result;
	}
	
	
	/**
	 * @param base64ToBeEncodedTxt byte[]
	 * @return encode  byte[]
	 */
	public byte[] Base64Encode(byte[] base64ToBeEncodedTxt)
	{
		// These are thin Bouncy Castle Base64 wrappers that do not touch getLastErrnum.
		return Base64.encode(base64ToBeEncodedTxt);
	}
	
	/**
	 * @param base64ToBeDecodedTxt byte[]
	 * @return decode byte[]
	 */
	public byte[] Base64Decode(byte[] base64ToBeDecodedTxt)
	{
		return Base64.decode(base64ToBeDecodedTxt);
	}
	
	/**
	 * 散列原文并base64编码返回
	 * @param plaintxt byte[] 原文
	 * @return result String base64编码的SHA-1摘要
	 */
	public String HashAndBase64Encode(byte[] plaintxt)
	{
		// The SHA-1 digest is always 20 bytes, so a successful result is always 28 Base64
		// characters, including one padding '='.
		String result = null;
        
        //取得SHA-1摘要算法的实现
        MessageDigest messageDigest;
		try {
			messageDigest = MessageDigest.getInstance("SHA-1");
			//计算原文的摘要
	        messageDigest.update(plaintxt);
	        byte[] digest=messageDigest.digest();
	        result = new String(Base64.encode(digest)).toString();
		} catch (NoSuchAlgorithmException e) {
				getLastErrnum = "10060005";
				return "Error Msg:"+e.getMessage();
		}catch (Exception e)
		{
			getLastErrnum = "10060099";
			return "Error Msg:"+e.getMessage();
		}
        
        return result;
	}
	
	public static void main(String[] args) {
	}

}
