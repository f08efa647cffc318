/*
 * Answers byte-array card commands for a payment session and reports the outcome through a
 * PaymentCallback on the main thread. A few fixed commands get canned replies, such as the stored
 * card id or a security-check flag. Other commands go to the native process together with a
 * 16-byte key derived from the telephony device id, and the reply bytes decide which error
 * callbacks fire. A 0x80 0x50 command stores the amount and device id in transactionInfo, and a
 * later 0x80 0x54 or 0x80 0x77 command that succeeds reports that info through onSuccess. Each
 * process call adds an exchange record to the logs list, and onDeactivated writes the records out
 * and clears the list.
 */
package com.evmetix.library;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.os.Handler;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.telephony.TelephonyManager;

import com.evmetix.library.callback.PaymentCallback;
import com.evmetix.library.model.TransactionInfo;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class Runtime {


	/**
	 * Hex card id with "9000" appended, as bytes; filled by setCardId or loaded lazily from
	 * preferences by getCardId.
	 */
	private byte[] cardId = null;

	// 默认返回
	private final byte[] unsupportedResponse = { 0x6E, 0x00 };
	// process 返回空时返回
	private final byte[] warningResponse = { 0x62, (byte) 0x81 };
	// 命令数据头
	private final byte[] headerPattern = { -128, -36, 24, 64, 22, 24, 20, 0, 0,
			0, 0, 0, 0 };

	/**
	 * Differs from securityUncheckedResponse only in its first byte; ishaveSecurityCheck picks
	 * between them for the command 00B09A0000.
	 */
	private final byte[] securityCheckedResponse = { 0x04, 0x00, 0x00, 0x00,
			(byte) 0x90, 0x00 };

	private final byte[] securityUncheckedResponse = { 0x00, 0x00, 0x00, 0x00,
			(byte) 0x90, 0x00 };

	PaymentCallback callback;
	/**
	 * While true, process skips the native call and returns unsupportedResponse, except for the
	 * card-id request, which is answered before this flag is read.
	 */
	public boolean stopped = false;

	private native byte[] process(byte[] input, byte[] device);

	private final String logTag = "RUNTIME";
	/**
	 * Grows by one Log per process call until onDeactivated drains it into text.
	 */
	private ArrayList<Log> logs = new ArrayList<Runtime.Log>();
	private Log currentLog = null;

	class Log {

		/**
		 * 发送时刻
		 */
		private long sendTime = 0;
		/**
		 * 接受时刻
		 */
		private long recvTime = 0;
		/**
		 * 状态
		 */
		private byte state = 0;
		/**
		 * 发送的命令
		 */
		private byte[] sendData;
		/**
		 * 接收的数据
		 */
		private byte[] recvData;

		public Log() {

		}

		/**
		 * 写入发送的命令
		 * 
		 * @param opt
		 */
		public void recordSend(byte[] opt) {

			sendTime = System.currentTimeMillis();
			sendData = opt;
		}

		/**
		 * 接收的数据
		 * 
		 * @param result
		 */
		public void recordRecv(byte[] result) {
			recvTime = System.currentTimeMillis();
			recvData = result;
		}

		/**
		 * 设置状态
		 * 
		 * @param vaule
		 */
		public void setState(boolean vaule) {
			// state starts at 0, so getState reports FAIL both when never set and when set to
			// false.
			if (vaule) {
				state = 1;
			} else {
				state = 2;
			}
		}

		/**
		 * getState
		 * 
		 * @return
		 */
		public String getState() {
			return state == 1 ? "SUCCESS" : "FAIL";
		}

		/**
		 * getSend_time
		 * 
		 * @return
		 */
		public long getSend_time() {
			return sendTime;
		}

		/**
		 * getRecv_time
		 * 
		 * @return
		 */
		public long getRecv_time() {
			return recvTime;
		}

		/**
		 * get send data from host
		 * 
		 * @return
		 */
		public byte[] getSend() {
			return sendData;
		}

		/**
		 * get recv data from card
		 * 
		 * @return
		 */
		public byte[] getRecv() {
			return recvData;
		}

	}

	Context context;

	private byte[] deviceKey;

	public Runtime(Context context) {

		this.context = context;
		// Computed once here; initDeviceKey reads context, so context must be assigned first.
		deviceKey = initDeviceKey();
	}

	/**
	 * 设置cardid
	 * 
	 * @param cardid
	 */
	public void setCardId(String cardid) {
		// For example "A1B2" becomes "A1B29000", which is stored and converted to the bytes {0xA1,
		// 0xB2, 0x90, 0x00}.
		cardid += "9000";
		saveCardId(context, cardid);
		this.cardId = CardUtils.hexStringToBytes(cardid);
	}

	/**
	 * get cardid
	 * 
	 * @return
	 */
	public byte[] getCardId() {
		if (cardId == null) {
			// With nothing saved, the default "9000" yields just the two bytes {0x90, 0x00}.
			cardId = CardUtils.hexStringToBytes(loadCardId(context));
		}
		return cardId;
	}

	/**
	 * Process.
	 * 
	 * @param input    the input
	 * @param callback the payment callback
	 * @return the output bytes
	 */
	public byte[] process(byte[] input, PaymentCallback callback) {

		// 判断Cardid
		if (input[0] == 0 && input[1] == (byte) 0xA4) {
			// Runs before the lock and the stopped check and returns early, so this reply is never
			// logged.
			String command = CardUtils.toHexString(input);
			if (command.indexOf("FD000001FD") > -1) {
				return getCardId();
			}
		}

		byte[] output = unsupportedResponse;

		// Kept in a field so the posted runnables and onDeactivated use the most recent callback.
		this.callback = callback;
		Log log = new Log();
		try {
			synchronized (CloudCard.lock) {
				if (!stopped) {

					// isSelect is set by commands starting 00 A4 and cleared by matchesHeader; it
					// gates the native call below.
					if (input[0] == 0 && input[1] == (byte) 0xA4) {
						isSelect = true;
					}

					if (matchesHeader(input)) {
						isSelect = false;
					}

					if ("00B09A0000".equals(CardUtils.toHexString(input))) {
						if (CardUtils.ishaveSecurityCheck(context)) {
							output = securityCheckedResponse;
						} else {
							output = securityUncheckedResponse;
						}

					} else if ((System.currentTimeMillis() - lastTransactionTime > intervalMillis) || (!isSelect)) { // 不在同一笔交易中
						// Skipped only when isSelect is true and less than intervalMillis (1500
						// ms) has passed since the last successful completion; output then stays
						// unsupportedResponse.
						output = process(input, deviceKey);

						// These three reply pairs post ERR_NOT_UPDATE; a 0x6A 0x81 reply does the
						// same unless the input is one of the two listed select commands.
						if ((output[0] == (byte) 0x6a && output[1] == (byte) 0x82)
								|| 
								(output[0] == (byte) 0x6D && output[1] == (byte)0x00) 
								|| 
								(output[0] == -109 && output[1] == 2) ){
							CardUtils.printLog("------交易失败更新卡片-------");
							handler.post(new Runnable() {
								public void run() {
									Runtime.this.callback.onError(
											CloudError.ERR_NOT_UPDATE, "卡片未更新");
								}
							});
						} else if ((output[0] == (byte) 0x6a && output[1] == (byte) 0x81)){
							if(!"00A40400085041592E4D463158".equals(CardUtils.toHexString(input))
									&&!"00A4000002ADF1".equals(CardUtils.toHexString(input))){
								handler.post(new Runnable() {
									public void run() {
										Runtime.this.callback.onError(
												CloudError.ERR_NOT_UPDATE, "卡片未更新");
									}
								});
							}
						}

					}
				} else {
					CardUtils.printLog("stop locking");
				}
			}

			if ((input[0] == (byte) 0x80 && input[1] == (byte) 0x54)
					|| (input[0] == (byte) 0x80 && input[1] == (byte) 0x77)) {

				// Success needs the reply's last two bytes to be 0x90 0x00; its time restarts the
				// 1500 ms window.
				if ((output[output.length - 2] == (byte) 0x90 && output[output.length - 1] == 0)) {
					lastTransactionTime = System.currentTimeMillis();
					CardUtils.printLog("------交易成功-------");
					String tag87 = CardUtils.toHexString(input);
					// 获取当前日期
					String year = (new SimpleDateFormat("yyyyMMdd"))
							.format(new Date());
					// Hex characters 26 to 31 are input bytes 13 to 15, read as HHmmss and joined
					// to today's yyyyMMdd; for example "153045" gives 15:30:45 today.
					String datetime = tag87.substring(26, 32);
					// Normally filled by an earlier 0x80 0x50 command; if none came, a fresh
					// object without amount or device id is reported.
					if (transactionInfo == null) {
						transactionInfo = new TransactionInfo();
					}
					transactionInfo.setDatetime(CardUtils.getTime(year
							+ datetime, "yyyyMMddHHmmss"));
					handler.post(new Runnable() {
						public void run() {
							Runtime.this.callback.onSuccess(transactionInfo);
						}
					});
					log.setState(true);
				} else {

					handler.post(new Runnable() {

						public void run() {
							Runtime.this.callback.onError(CloudError.ERR_AUTH, "交易失败");
						}
					});

					log.setState(false);
				}
			} else if ((input[0] == (byte) 0x80 && input[1] == (byte) 0x50)) {
				transactionInfo = new TransactionInfo();

				// Bytes 6 to 9 are the amount in hundredths; if byteToInt2 yields 1250, the stored
				// string is "12.5".
				byte[] tmp = new byte[4];
				System.arraycopy(input, 6, tmp, 0, 4);
				transactionInfo.setAmount((CardUtils.byteToInt2(tmp) / 100f)
						+ "");

				// Bytes 10 to 15 become a 12-character hex device id.
				tmp = new byte[6];
				System.arraycopy(input, 10, tmp, 0, 6);
				transactionInfo.setDeviceId(CardUtils.toHexString(tmp));
			}
		} catch (Exception e) {
			// On any exception, output keeps whatever value it held, and the exchange is still
			// logged below.
			CardUtils.printException(e);
		}

		// Covers a null reply from the native process.
		if (output == null)
			output = warningResponse;

		log.recordSend(input);
		log.recordRecv(output);
		logs.add(log);
		return output;
	}

	/**
	 * 判断是否请求的ID
	 * 
	 * @param input
	 * @return
	 */
	private boolean matchesHeader(byte[] input) {

		// Needs at least 27 bytes, yet compares only the first 13, skipping indices 8 and 9, which
		// may hold any value.
		if (input.length >= 27) {
			Boolean matches = true;
			for (int i = 0; i < 13; i++) {

				if (i != 8 && i != 9 && input[i] != headerPattern[i]) {
					matches = false;
					break;
				}
			}

			return matches;

		}
		return false;

	}

	private long lastTransactionTime = 0;

	private final long intervalMillis = 1500;

	private TransactionInfo transactionInfo = null;

	private boolean isSelect = true;

	/**
	 * Posts onFinished unless reason is 4, then turns every log into tab-separated lines and
	 * resets the list.
	 */
	public void onDeactivated(int reason) {

		try {
			if (reason != 4) {
				handler.post(new Runnable() {
					public void run() {
						callback.onFinished();
					}
				});
			}

			int len = logs.size();

			logBuilder = new StringBuilder();
			logBuilder.append("=========================\r\n");
			for (int i = 0; i < len; i++) {
				currentLog = logs.get(i);
				logBuilder.append(currentLog.getSend_time()).append("\t")
						.append("device_send:  ")
						.append(CardUtils.toHexString(currentLog.getSend()))
						.append("\r").append("\t")
						.append(currentLog.getRecv_time()).append("\t")
						.append("cos_send:  ")
						.append(CardUtils.toHexString(currentLog.getRecv()))
						.append("\r").append("\t")
						.append(currentLog.getState()).append("\r\n");
			}

			logs = new ArrayList<Runtime.Log>();

			if (logBuilder.length() > 0) {
				// The file write runs on a new thread so the caller does not wait for it.
				new Thread(new Runnable() {
					@Override
					public void run() {
						LogWriter
								.i(logTag, logBuilder.toString());
					}
				}).start();
			}

		} catch (Exception e) {
		}

	}

	private StringBuilder logBuilder;

	private Handler handler = new Handler(Looper.getMainLooper());

	private byte[] initDeviceKey() {
		// The field is still null when the constructor calls this, so the key is always built. It
		// holds up to 15 bytes of the device id, or its first 8 bytes when the id is 16 or longer;
		// the remaining bytes stay zero.
		if (deviceKey == null) {
			// 读取設備識別序號
			deviceKey = new byte[16];

			// 获取手机设备id
			TelephonyManager tm = (TelephonyManager) context
					.getSystemService(Context.TELEPHONY_SERVICE);
			try {
				byte[] id = tm.getDeviceId().getBytes();
				if (id.length < 16) {
					System.arraycopy(id, 0, deviceKey, 0, id.length);

				} else {
					System.arraycopy(id, 0, deviceKey, 0, 8);

				}
			} catch (Exception e1) {
				// Any failure, such as a null device id, falls back to a fresh 16-byte array.
				deviceKey = new byte[16];
			}
		}

		return deviceKey;
	}

	/**
	 * 存储cardid
	 * 
	 * @param mContext
	 * @param cardId
	 */
	private void saveCardId(Context mContext, String cardId) {
		final SharedPreferences preferences;
		// String literals are interned, so saveCardId and loadCardId share this one monitor.
		synchronized ("LOCK") {
			preferences = PreferenceManager
					.getDefaultSharedPreferences(mContext);
			final Editor editor = preferences.edit();
			editor.putString("CARDMANAGE", cardId);
			// commit writes synchronously, so a later loadCardId sees the new value.
			editor.commit(); // 同步写入磁盘
		}
	}

	/**
	 * 读取cardid
	 * 
	 * @param mContext
	 * @return
	 */
	private String loadCardId(final Context mContext) {
		final SharedPreferences preferences;
		String data;
		synchronized ("LOCK") {
			preferences = PreferenceManager
					.getDefaultSharedPreferences(mContext);
			data = preferences.getString("CARDMANAGE", "9000");

		}
		return data;
	}
}
