package cn.com.brivotia.mobile.android.otp;

import java.nio.ByteBuffer;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * TOTP (RFC 6238) with HMAC-SHA1.
 */
public class TOTPUtil {

	/**
	 * @param seed 种子
	 * @param digits 口令位数
	 * @param step 时间步长（秒）
	 * @return 当前时间的口令
	 */
	public static String generateTOTP(byte[] seed, int digits, int step) throws Exception {
		long counter = System.currentTimeMillis() / 1000 / step;
		Mac mac = Mac.getInstance("HmacSHA1");
		mac.init(new SecretKeySpec(seed, "RAW"));
		byte[] hash = mac.doFinal(ByteBuffer.allocate(8).putLong(counter).array());
		int offset = hash[hash.length - 1] & 0x0f;
		int binary = ((hash[offset] & 0x7f) << 24) | ((hash[offset + 1] & 0xff) << 16)
				| ((hash[offset + 2] & 0xff) << 8) | (hash[offset + 3] & 0xff);
		String otp = Long.toString(binary % (long) Math.pow(10, digits));
		while (otp.length() < digits) {
			otp = "0" + otp;
		}
		return otp;
	}
}
