/*
 * Static helpers for the card library: hex and byte conversions, hex timestamps and expiry checks,
 * device identifier and install-time lookup, and parsing of a fixed-layout certificate QR string.
 * The logging helpers write to logcat when LogWriter.logcatEnabled is set, and printLog and
 * printException also append to LogWriter's file. getDefaultCardID prefers the stored default card
 * of type "0001" and otherwise falls back to the value saved in ObjectStorage.
 */
package com.evmetix.library;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;

import com.evmetix.library.model.Card;
import com.evmetix.library.model.QrCodeData;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class CardUtils {
    private static final char[] HEX_DIGITS = {'0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'A', 'B', 'C', 'D', 'E', 'F'};
	
	/**
	 * Unlike printLog, a null argument throws here, because toString is called outside any try.
	 */
	public static void print(Object o) {
		boolean debug=LogWriter.logcatEnabled;
		if(debug)Log.i("sdk", o.toString());
	}
	
	/**
	 * Any failure is swallowed, so logging does not propagate exceptions to the caller.
	 */
	public static void printLog(Object o) {
		try {
			boolean debug=LogWriter.logcatEnabled;
			if(debug)Log.i("sdk", o.toString());
			LogWriter.d("file", o.toString());
		} catch (Exception e) {
		}
	}
	
	 /**
	  * 打印异常信息
	  * @param o
	  */
	 public static void printException(Object o) {
		 try {
			// A non-Exception argument fails this cast and is silently dropped by the catch.
			Exception obj = (Exception)o;
			String excetionTextInfo=obj.toString();
			StackTraceElement[] stackTrace = obj.getStackTrace();
			StringBuilder excetion=new StringBuilder();
			excetion.append(excetionTextInfo+"-----------------------------------");
			if(stackTrace!=null){
				for (int i = 0; i < stackTrace.length; i++) {
					excetion.append(stackTrace[i].getClassName()+"\t");
					excetion.append(stackTrace[i].getFileName()+"\t");
					excetion.append(stackTrace[i].getLineNumber()+"\t");
					excetion.append(stackTrace[i].getMethodName());
					excetion.append("-----------------------------------");
				}
			}
			LogWriter.e("excption", excetion.toString());
		} catch (Exception e) {
			
		}
	 }
	 
	 /**
	  * 字符串转byte[]
	  * @param hexString
	  * @return
	  */
	 public static byte[] hexStringToBytes(String hexString) {
	        if (hexString == null || hexString.equals("")) {
	            return null;
	        }
	        // Upper-casing lets lowercase digits match the table. Two characters form one byte, so
	        // "1a" gives {0x1A}; with an odd length the last character is ignored.
	        hexString = hexString.toUpperCase();
	        int length = hexString.length() / 2;
	        char[] hexChars = hexString.toCharArray();
	        byte[] d = new byte[length];
	        for (int i = 0; i < length; i++) {
	            int pos = i * 2;
	            d[i] = (byte) (hexCharToByte(hexChars[pos]) << 4 | hexCharToByte(hexChars[pos + 1]));
	        }
	        return d;
	 }
	 
	 private static byte hexCharToByte(char c) {
	        return (byte) "0123456789ABCDEF".indexOf(c);
	 }
	 
	 
	 /**
	  * byte[]转字符串
	  * @param bytes
	  * @return
	  */
	 public static String toHexString(byte... bytes) {
	        if (bytes == null || bytes.length == 0)
	            return "";
	        return toHexString(bytes, 0, bytes.length);
	 }
	 /**
	  * The caller must keep offset+length within the array. Masking after the shift undoes sign
	  * extension, so (byte)0xAF gives "AF".
	  */
	 public static String toHexString(byte[] bytes, int offset, int length) {
	        char[] chars = new char[2 * length];
	        for (int i = offset, end = offset + length, j = 0; i < end; i++) {
	            byte b = bytes[i];
	            chars[j++] = HEX_DIGITS[b >> 4 & 0x0F];
	            chars[j++] = HEX_DIGITS[b & 0x0F];
	        }
	        return new String(chars);
	 }
	 /**
	  * 由4字节汇编返回应当的数值
	  * @param readBuffer
	  * @return
	  */
	 public static int byteToInt2(byte[] readBuffer) {
		 int res = 0;
		 int readLen =readBuffer.length;
		 for (int i = 0; i < readLen; i++) {
			 // Big-endian: each byte shifts the earlier ones up 8 bits, so {0x01,0x02} gives 258.
			 // Bytes beyond four push the oldest out of the int.
			 res = (res<<8)|(readBuffer[i] & 0xff);
		 }
		 return res;
	 }
	 
	 public static short byteToShort(byte[] b) {
		 // Reads only the first two bytes, big-endian; a shorter array throws.
		 return (short) (((short) (b[0] & 0xff) << 8) | ((short) (b[1] & 0xff)));
	 }
	 
	 public static byte[] intToByteArray(int a) {
		 return new byte[] {
		 (byte) ((a >> 24) & 0xFF),
		 (byte) ((a >> 16) & 0xFF),
		 (byte) ((a >> 8) & 0xFF),
		 (byte) (a & 0xFF)
		 }; 
	}
	 
	 /**
	  * 根据指定格式返回时间
	  * @param time
	  * @param format
	  * @return
	  */
	 public static String getTime(String time, String format) {
	        SimpleDateFormat sdf = new SimpleDateFormat(format);
	        String un = null;
	        try {
	            // Returns epoch milliseconds as a decimal string, or null when the text does not
	            // match the format.
	            Date date = sdf.parse(time);
	            un =String.valueOf(date.getTime());
	        } catch (ParseException e) {
	            e.printStackTrace();
	        }
	        return un;
	 }
	 
	 /**
	  * 获取密码生成时间
	  * @return
	  */
	 public static String getGenerateCodeTime(){
		 // Epoch seconds as uppercase hex without leading zeros, e.g. 4096 seconds gives "1000".
		 int generateTime = toUnixSeconds(new Date());
		 return Integer.toHexString(generateTime).toUpperCase();
	 }
	 
	 /**
	  * 获取零时区时间
	  * @return
	  */
	 public static String getUTCtime(){
		 // Subtracts 8 hours (28800 s) before hex encoding; isValidateUTC adds the same amount
		 // back.
		 int generateTime = toUnixSeconds(new Date())-8*60*60;
		 return Integer.toHexString(generateTime).toUpperCase(); 
	 }
	 
	 /**
	  * 返回秒时间
	  * @param time
	  * @return
	  */
	 private static int toUnixSeconds(Date time) {
			if (time == null)
				return 0;
			// Parsing a decimal string makes a second count outside the int range throw
			// NumberFormatException instead of wrapping.
			return Integer.valueOf(String.valueOf(time.getTime() / 1000l));
	 }
	 
	 /**
	  * 判断是否有效(零时区时间)
	  * @param time
	  * @return
	  */
	 public static boolean isValidateUTC(String time){
		 if (TextUtils.isEmpty(time)) {
				return false;
	     }
		 // Hex seconds plus 28800 are compared with now in milliseconds, and the result is true
		 // only when strictly later. Hex above 7FFFFFFF throws NumberFormatException.
		 Long a=Long.parseLong(String.valueOf(Integer.parseInt(time,16)+28800));
		 Long lc=Long.valueOf(a)*1000;
		 Date today=new Date(lc);
		 Long lc1=today.getTime();
		 Date today1=new Date();
		 Long lc2=today1.getTime();
		 if(lc1>lc2){
			return true;
		 }else{
			return false;
		 }
		 
	 }
	 
	 /**
	  * 判断是否有效(零时区时间+8小时)
	  * @param time
	  * @return
	  */
	 public static boolean isValidate(String time){
		 if (TextUtils.isEmpty(time)) {
				return false;
	     }
		 Long a=(long) Integer.parseInt(time,16);
		 Long lc=Long.valueOf(a)*1000;
		 Date today=new Date(lc);
		 Long lc1=today.getTime();
		 Date today1=new Date();
		 Long lc2=today1.getTime();
		 if(lc1>lc2){
			return true;
		 }else{
			return false;
		 }
		 
	 }
	 
	 /**
	  * 是否启动安全控件判断，保存的标志值为04时返回true
	  * @param context
	  * @return
	  */
	 public static boolean ishaveSecurityCheck(Context context){
		 String securityCheckFlag = ObjectStorage.getValue(context, ObjectStorage.securityCheckKey);
		 // Only "04" returns true; the empty and "00" checks cannot change the outcome.
		 if(!TextUtils.isEmpty(securityCheckFlag)&&!"00".equals(securityCheckFlag)&&"04".equals(securityCheckFlag)){
			 return true;
		 }else{
			 return false;
		 }
	 }
	 
	 /**
	  * 设备序列号
	  * @param deviceId
	  * @return
	  */
	 public static byte[] getDeviceId(byte[] deviceId,Context context){
		 // A supplied identifier is returned unchanged; only null triggers the lookup.
		 if (deviceId == null) {
				byte[] imei = new byte[16];
				final TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);

				try {

					deviceId = tm.getDeviceId().getBytes();

					// The result is 16 bytes. Shorter identifiers are copied and zero-padded,
					// while those of 16 bytes or more contribute only their first 8.
					if (deviceId.length < 16)
						System.arraycopy(deviceId, 0, imei, 0, deviceId.length);
					else {
						System.arraycopy(deviceId, 0, imei, 0, 8);
					}
					deviceId = imei;

				} catch (Exception e) {
					// Any failure, including a null identifier from the telephony service, yields
					// a fresh 16-byte array.
					deviceId = new byte[16];
				}

			}
		 
		 return deviceId;
			
		 
	 }
	 
	 /**
	  * 获取应用安装时间
	  * @param context
	  * @return
	  */
	 public static String getInstallTime(Context context){
		 String appInstalltime="";
		try {
			// 安装时间
			PackageInfo packageInfo;
			// The install time is formatted in the default time zone; an unknown package leaves
			// the empty string.
			packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
			Date installDate=new Date(packageInfo.firstInstallTime);
			SimpleDateFormat format= new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			appInstalltime=format.format(installDate);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		 return appInstalltime;
		
	 }
	 
	 /**
	  * 查询默认卡号
	  * @param cardManage
	  * @param context
	  * @return
	  */
	 public static String getDefaultCardID(CardManage cardManage,Context context){
	     String defaultCardId;
		 Card defaultCard = new Card();
		 defaultCard.setCardType("0001");
		 // Takes the id of the first default card of type "0001"; if there is none, falls back to
		 // the id stored in ObjectStorage.
		 ArrayList<Card> cardList = cardManage.getDefaultList(defaultCard);//默认一卡通
		 if(cardList.size()!=0){
			 defaultCardId=cardList.get(0).getId();
		 }else{
			 defaultCardId=ObjectStorage.getValue(context, ObjectStorage.defaultCardIdKey);
		 }
		 return defaultCardId;
	 }
	 
	 /**
	  * 证书二维码解析
	  * @param qrcode
	  * @return
	  */
	 public static QrCodeData getQrcodeDataByCert(String qrcode){
        // Uses fixed character offsets, so the string must have at least 88 characters or
        // substring throws. Characters 0–6 and 46–68 are not read.
        String uiId=qrcode.substring(6, 14);
        String uid=qrcode.substring(14, 30);
        String certStartTime=qrcode.substring(30, 38);
        String certUselessTime=qrcode.substring(38, 46);
        String cardNum=qrcode.substring(68, 88);
        QrCodeData modle = new QrCodeData();
        modle.setUid(uid);
        modle.setUiId(uiId);
        modle.setCertStartTime(certStartTime);
        modle.setCertUselessTime(certUselessTime);
        modle.setCardNum(cardNum);
		return modle;
		 
	 }

}
