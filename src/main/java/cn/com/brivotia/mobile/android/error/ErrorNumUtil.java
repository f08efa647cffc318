/*
 * Defines fixed string codes. "0001" to "0017" and "0099" name kinds of failure, such as key
 * store, certificate, I/O, CMS or signature errors. "1001" to "1006" name operations, such as
 * creating a P10 request, importing a certificate, signing and changing a PIN, and "2001" names
 * writing a seed.
 */
package cn.com.brivotia.mobile.android.error;

public class ErrorNumUtil {
	/**
	 * Eight zero digits, twice the width of the four-digit codes below.
	 */
	public static final String errorDefault = "00000000";
	public static final String errorMsg = "Error Msg:";
	public static final String internalError = "0099";

	/**
	 * The failure-kind codes run from 0001 to 0017 with no gaps, while 0099 stands apart for
	 * internal errors.
	 */
	public static final String paramenterError = "0001";

	public static final String genCertError = "0002";
	public static final String keyStoreError = "0003";
	public static final String keystoreFileNotFound = "0004";
	public static final String noSuchAlgorithm = "0005";
	public static final String certificateError = "0006";
	public static final String createKeyPairError = "0007";
	public static final String ioError = "0008";
	public static final String CMSError = "0009";
	public static final String unrecoverableKey = "0010";
	public static final String operatorCreation = "0011";
	public static final String certificateParsing = "0012";
	public static final String fileNotFound = "0013";
	public static final String invalidKeyError = "0014";
	public static final String signatureError = "0015";
	public static final String NumberFormatError = "0016";
	public static final String invalidpubKeyError = "0017";

	/**
	 * Operation codes start at 1001, so they can never clash with the failure-kind codes.
	 */
	public static final String methodCreateP10 = "1001";
	public static final String methodImportCert = "1002";
	public static final String methodGetSignerCertInfo = "1003";
	public static final String methodSign = "1004";
	public static final String methodChangePIN = "1005";
	public static final String methodHashAndBase64Encode = "1006";


	public static final String methodWriteSeed = "2001";


}
