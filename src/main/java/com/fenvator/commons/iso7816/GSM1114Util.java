package com.fenvator.commons.iso7816;

import java.io.UnsupportedEncodingException;
import java.net.URL;
import java.nio.ByteBuffer;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.apache.commons.lang.ArrayUtils;

public abstract class GSM1114Util {

	private static SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyMMddHHmmss");

	private static byte[] getLV(byte[] data) {
		ByteBuffer buf  = ByteBuffer.allocate(data.length+1);
		buf.put((byte)data.length);
		buf.put(data);
		return buf.array();
	}

	/**
	 * 包装envelopePackage包
	 * @param isUicc 是否UICC卡
	 */
	public static byte[] packEnvelopePackage(byte[] userData, boolean isUicc) {
		//默认TPDU数据
		byte[] smsTpdu = DataConvert.StringToBytes("640B911487390130F47FF650502111000050");
		//用户数据
		byte[] _userData = getLV(userData);
		smsTpdu = ArrayUtils.addAll(smsTpdu, _userData);
		smsTpdu = BerTlv.encode((byte)0x0b, smsTpdu);
		byte[] device = DataConvert.StringToBytes("020283810606919530051042");
		byte[] SMSPPdownload = ArrayUtils.addAll(device, smsTpdu);
		SMSPPdownload = BerTlv.encode((byte)0xd1, SMSPPdownload);
		ByteBuffer buf  = ByteBuffer.allocate(SMSPPdownload.length+5);
		if(isUicc)
			buf.put((byte)0x00);
		else
			buf.put((byte)0xA0);
		buf.put((byte)0xc2);
		buf.put((byte)0x00);
		buf.put((byte)0x00);
		buf.put((byte)SMSPPdownload.length);
		buf.put(SMSPPdownload);
		return buf.array();
	}

	/**
	 * 构造SMS-PP DOWNLOAD命令
	 * @param originatingAddress 源手机号
	 * @param userData 用户数据
	 */
	public static byte[] packPPDownloadPackage(String msisdn,
			String originatingAddress, byte[] userData) {
		byte[] smsTPDU = getSMSTPDU(originatingAddress, userData);
		byte[] address = getAddress(msisdn);
		byte second = 0x00;
		int dataLen = address.length + smsTPDU.length + 4;
		byte[] lenbuf = DataConvert.LongtoByteArray(dataLen);
		int bufLen = dataLen + 1 + lenbuf.length;
		if(dataLen>127 && dataLen <256) {
			second = (byte)0x81;
			bufLen += 1;
		}
		if(dataLen >= 256) {
			second = (byte)0x82;
			bufLen += 1;
		}
		ByteBuffer buf  = ByteBuffer.allocate(bufLen);
		buf.put((byte)0xd1);
		if(second != 0)
			buf.put(second);
		buf.put(lenbuf);
		buf.put((byte)2);
		buf.put((byte)2);
		buf.put((byte)0x83);
		buf.put((byte)0x81);
		buf.put(address);
		buf.put(smsTPDU);
		return buf.array();
	}

	/**
	 * 构造Address
	 * @param msisdn 手机号码
	 */
	public static byte[] getAddress(String msisdn) {
		String number = null;
		if (msisdn.charAt(0) == '+') {
			number = "19" + msisdn.substring(1);
		} else {
			number = "18" + msisdn;
		}
		byte[] tmp = getCompressCode(number);
		ByteBuffer buf  = ByteBuffer.allocate(tmp.length+2);
		buf.put((byte)0x06);
		buf.put((byte)tmp.length);
		buf.put(tmp);
		return buf.array();
	}

	/**
	 * 构造SMS-Submit的TPSCTS
	 */
	public static byte[] getTPSCTS() {
		String sDate = simpleDateFormat.format(new Date());
		sDate += "12";
		return getCompressCode(sDate);
	}

	/**
	 * 构造SMS-Submit的TPOA
	 */
	private static byte[] getTPOA(String originatingAddress) {
		return getCompressCode(originatingAddress);
	}

	/**
	 * 构造SMS Deliver TPDU
	 * @param originatingAddress 源手机号
	 * @param userData 用户数据
	 */
	public static byte[] getSMSTPDU(String originatingAddress, byte[] userData) {
		byte[] TPSCTS = getTPSCTS();
		byte[] TPOA = getTPOA(originatingAddress);
		int fixedLen = 8;
		//TPDU全长
		int bufLen = TPSCTS.length + TPOA.length + fixedLen + userData.length;
		//可变长度的前一字节为长度
		int len = bufLen-2;
		if(len > 0x7F) {//超过127时第一个字节必须设置为81，第二个字节为TPDU的实际长度
			bufLen += 1;
		}
		ByteBuffer buf  = ByteBuffer.allocate(bufLen);
		buf.put((byte)0x0B);
		if(len <= 0x7F) {
			buf.put((byte)len);
		}else {//超过127时第一个字节必须设置为81，第二个字节为TPDU的实际长度
			buf.put((byte)0x81);
			buf.put((byte)len);
		}
		buf.put((byte)0x60);
		buf.put((byte)originatingAddress.length());
		buf.put((byte)0xA1);
		buf.put(TPOA);
		buf.put((byte)0x7F);
		buf.put((byte)0xF6);
		buf.put(TPSCTS);
		//用户数据
		buf.put((byte)userData.length);
		buf.put(userData);
		return buf.array();
	}

	/**
	 * 对号码压缩编码
	 */
	public static byte[] getCompressCode(String s) {
		if(s.length() % 2 != 0) {
			s = s + "F";
		}
		char [] cs = new char[s.length()];
		for (int i = 0; i < s.length(); i+=2) {
			cs[i] = s.charAt(i+1);
			cs[i+1]=s.charAt(i);
		}
		return DataConvert.StringToBytes(new String(cs));
	}

	/**
	 * 解析Proactive SIM命令
	 */
	public static byte[] parseProactiveSIMCommand(byte[] apdu) {
		ByteBuffer buf  = ByteBuffer.wrap(apdu);

		int i = (int)(buf.get() & 0xff);
		int len = (int)(buf.get() & 0xff);
		if(len == 0x81) {
			i = (int)(buf.get() & 0xff);
		}else if(len == 0x82) {
			i = (int)(buf.getShort() & 0xffff);
		}
		byte[] tmp = new byte[5];
		buf.get(tmp);
		byte[] tmp1 = null;
		if(isSendShortMsg(tmp)) {
			tmp1 = new byte[4];
			buf.get(tmp1);
			i = (int)(buf.get() & 0xff);
			if( i == 5 || i== 0x85) {
				tmp1 = new byte[(int)(buf.get() & 0xff)];
				buf.get(tmp1);
				i = (int)(buf.get() & 0xff);
			}
			if( i == 6 || i== 0x86) {
				tmp1 = new byte[(int)(buf.get() & 0xff)];
				buf.get(tmp1);
				i = (int)(buf.get() & 0xff);
			}
			len = (int)(buf.get() & 0xff);
			if(len == 0x81) {
				i = (int)(buf.get() & 0xff);
			}else if(len == 0x82) {
				i = (int)(buf.getShort() & 0xffff);
			}
			i = (int)(buf.getShort() );
			i = (int)(buf.get() & 0xff);
			if(i % 2 != 0) {
				i = (i+1)/2;
			}else {
				i = i/2;
			}
			tmp1 = new byte[i];
			i = (int)(buf.get() & 0xff);
			buf.get(tmp1);
			i = (int)(buf.getShort() );
			tmp1 = new byte[(int)(buf.get() & 0xff)];
			buf.get(tmp1);
		}
		return tmp1;
	}

	/**
	 * 报文头是否是短信息命令
	 */
	private static boolean isSendShortMsg(byte[] tmp) {
		return (tmp[3] & 0xff) == 0x13;
	}

	public static byte[] fetch() {
		return DataConvert.StringToBytes("A0C0000000");
	}

	public static void main(String[] args) {
		byte[] tmp = DataConvert.StringToBytes("027000004C1512211414000000FFFF000003002145FBD09CF2E9DEA0A40000023F00A0A40000027F10A0A40000026F3AA0DC03041C54455354204F5441FFFFFFFFFFFF05A121436587FFFFFFFFFFFFFFFF");
		System.out.println("command:"+DataConvert.ByteArraytoHexString(packEnvelopePackage(tmp, false)));

		String s = "6D88606F5DF253D19001FF0C8BF77B495F858BC14E6666F465B06210529F901A77E53002";
		System.out.println(s.substring(s.length()-19, s.length()));

		URL url = GSM1114Util.class.getClassLoader().getResource("");
		System.out.println(url.getPath());
		System.out.println(url.getFile());
		try {
			System.out.println(new String(DataConvert.StringToBytes(s), "UTF-16"));
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
	}

	public static List<byte[]> open(boolean isUicc) {
		if(isUicc) {
			List<byte[]> list = new ArrayList<byte[]>();
			list.add(DataConvert.StringToBytes("0010000010FFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFF"));
			list.add(DataConvert.StringToBytes("001400000C810301250082028281830100"));
			list.add(DataConvert.StringToBytes("001400000C810301050082028281830100"));
			return list;
		}else {
			List<byte[]> list = new ArrayList<byte[]>();
			list.add(DataConvert.StringToBytes("A010000010FFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFF"));
			list.add(DataConvert.StringToBytes("A01400000C810301250082028281830100"));
			list.add(DataConvert.StringToBytes("A01400000C810301050082028281830100"));
			return list;
		}
	}

}
