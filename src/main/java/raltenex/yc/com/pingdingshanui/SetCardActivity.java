/*
 * Prepares the phone to read a transit card over NFC and passes the card's number, balance and
 * type to BalanceActivity. Each time the activity starts, it reads the device ID. A worker thread
 * then makes sure a set of APDU command strings is cached in the "APDU" preferences, asks the
 * server for a session ID and auth code, and sends a signed login. A Handler on the main thread
 * turns the outcome into the apduReady flag or an error toast. Only after apduReady is set does a
 * tag delivered through NFC dispatch get connected and read by readCard. Every server request has
 * the same shape: a message head plus a content object, signed over the text {"content":...},
 * serialised with Gson and posted to one URL.
 */
package raltenex.yc.com.pingdingshanui;

import android.app.PendingIntent;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.nfc.NfcAdapter;
import android.nfc.Tag;
import android.nfc.tech.IsoDep;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

import java.io.IOException;
import java.math.BigDecimal;
import java.math.BigInteger;

import raltenex.yc.com.pingdingshanui.util.ByteEncoder;
import raltenex.yc.com.pingdingshanui.util.HexUtil;
import raltenex.yc.com.pingdingshanui.util.HttpClient;
import raltenex.yc.com.pingdingshanui.util.KeyProvider;
import raltenex.yc.com.pingdingshanui.util.SignUtil;
import raltenex.yc.com.pingdingshanui.util.ToastUtil;
import raltenex.yc.com.pingdingshanui.gsonbean.ApplyForAPDU;
import raltenex.yc.com.pingdingshanui.gsonbean.CheckAPDUVeisionBean;
import raltenex.yc.com.pingdingshanui.gsonbean.GetApplyForAPDU;
import raltenex.yc.com.pingdingshanui.gsonbean.GetCheckAPDUVeisonBean;
import raltenex.yc.com.pingdingshanui.gsonbean.GetLoadingParamBean;
import raltenex.yc.com.pingdingshanui.gsonbean.LoadingParamBean;
import raltenex.yc.com.pingdingshanui.gsonbean.LoginBean;
import raltenex.yc.com.pingdingshanui.view.AlertDialog;

public class SetCardActivity extends ParentActivity {
	/**
	 * Hex APDU strings that loadApduCommands fills from the "APDU" preferences just before each
	 * card read; they stay empty until then.
	 */
	private String cardSelect0105Apdu = "";
	private String cardSelect1002Apdu = "";
	private String cardSelect1003Apdu = "";
	private String cardPinApdu = "";
	private String cardReadApdu = "";
	private String readBalanceApdu = "";
	/**
	 * Values parsed from card replies in readCard. cityCode and cardType come from the first read;
	 * cardNumber, cardStatus and balance come from the later ones.
	 */
	private String cityCode = "";
	private String cardType = "";
	private String cardNumber = "";
	private String cardStatus = "";
	private String balance = "";
	private LoadingParamBean loadingParam;
	private LoginBean loginParam;
	/**
	 * Set by fetchLoadingParams from the server reply and sent back by sendLogin, so login has to
	 * run after it.
	 */
	private String sessionId;
	private String authCode;
	/**
	 * Created on the main thread in startSetup, so its messages are handled there. A message with
	 * what 1 means every setup step succeeded; what 2 means one of them failed.
	 */
	private Handler messageHandler;
	private boolean permissionGranted = false;
	/**
	 * Gate for onNewIntent: tags are ignored until the worker thread reports success. Only the
	 * handler writes it, on the main thread.
	 */
	private boolean apduReady = false;
	/**
	 * Filled by requestImei and sent in the message head of the loading-parameter and login
	 * requests.
	 */
	private String imei;
	/**
	 * Connection to the current tag. onNewIntent opens it, readCard uses it, and the finally block
	 * in onNewIntent closes it.
	 */
	private IsoDep isoDep;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_setcard);

	}

	/**
	 * Shows a loading dialog that the handler dismisses when the worker thread reports back. If
	 * the device ID can't be read, the dialog is closed at once and no network work starts.
	 */
	private void startSetup() {
		showLoadingDialog(this, "请稍等。。。");
		if (!requestImei()){
			dismissLoadingDialog();
		}else {
			try{
				messageHandler = new Handler() {
					@Override
					public void handleMessage(Message msg) {
						super.handleMessage(msg);
						dismissLoadingDialog();
						switch (msg.what) {
							case 1:
								apduReady = true;
								break;
							case 2:
								ToastUtil.show(SetCardActivity.this,"网络未连接或服务器异常！");
								break;
						}
					}
				};
				new Thread(new Runnable() {
					@Override
					public void run() {
						// Because of short-circuit order, the download is skipped only when all
						// cached commands are present and the server confirms the version;
						// otherwise downloadApduCommands fetches a fresh set. fetchLoadingParams
						// must come before sendLogin because it supplies the session ID and auth
						// code that login sends.
						if ((hasStoredApduCommands() && checkApduVersion()) || (downloadApduCommands())) {
							if (!fetchLoadingParams()) {
								Message message = new Message();
								message.what = 2;
								messageHandler.sendMessage(message);
							} else {
								if (!sendLogin()) {
									Message message = new Message();
									message.what = 2;
									messageHandler.sendMessage(message);
								} else {
									Message message = new Message();
									message.what = 1;
									messageHandler.sendMessage(message);
								}
							}
						} else {
							Message message = new Message();
							message.what = 2;
							messageHandler.sendMessage(message);
						}

					}
				}).start();
			}catch (NullPointerException e){
				// These catches cover only building the handler and starting the thread; work
				// inside run reports its result through the handler instead.
				ToastUtil.show(this, "服务器状态异常或网络未连接");
			}catch (Exception e){
				ToastUtil.show(this, "服务器维护，无法操作");
			}
		}

	}

	/**
	 * Tags arrive here because onResume registers a single-top PendingIntent for this activity.
	 * Only ACTION_TECH_DISCOVERED does real work; the NDEF branch is empty and a plain tag only
	 * shows a toast.
	 */
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		if (apduReady) {
			if (NfcAdapter.ACTION_NDEF_DISCOVERED.equals(intent.getAction())) {

			} else if (NfcAdapter.ACTION_TECH_DISCOVERED.equals(intent.getAction())) {
				Tag tag = intent.getParcelableExtra(NfcAdapter.EXTRA_TAG);
				isoDep = IsoDep.get(tag);
				// The finally block closes both the connection and the reading dialog that
				// readCard opens, whether readCard succeeds, returns early or fails.
				try {
					isoDep.connect();
					readCard();
				} catch (IOException e) {
					e.printStackTrace();
				}finally {
					try {
						dismissLoadingDialog();
						isoDep.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			} else if (NfcAdapter.ACTION_TAG_DISCOVERED.equals(intent.getAction()))
				Toast.makeText(this, "TAG", Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * Sends a fixed sequence of APDUs over the connected IsoDep and parses the hex replies. Each
	 * reply ends in a two-byte status word, and "9000" is taken as success. The commands are
	 * reloaded from preferences first, so a set downloaded during setup is used.
	 */
	private void readCard() {
		loadApduCommands();
		showLoadingDialog(this, "正在读卡，请不要把卡拿开。。。");
		try {
			isoDep.transceive(HexUtil.hexToBytes(cardSelect0105Apdu));
			byte[] readCityCode = isoDep.transceive(HexUtil.hexToBytes(cardReadApdu));
			String priviteCity = HexUtil.bytesToHex(readCityCode);
			Log.e("YC", priviteCity);
			// The first read must end in 9000. Its first 8 hex digits (4 bytes) are the city code,
			// and hex digits 29 to 32 are the card type, so the reply needs at least 33 hex
			// digits.
			if (!TextUtils.isEmpty(priviteCity) && priviteCity.substring(priviteCity.length() - 4, priviteCity.length()).equals("9000")) {
				cityCode = priviteCity.substring(0, 8);
				cardType = priviteCity.substring(29, 33);
				Log.e("YC", "citycode=" + cityCode);
				Log.e("YC", "cardtype=" + cardType);
			}else {
				if(priviteCity.substring(priviteCity.length() - 4, priviteCity.length()).equals("9000")){
					ToastUtil.show(this, "读取数据失败请再次贴卡");
					return;
				}else {
					ToastUtil.show(this,"此卡片非支持卡片");
					return;
				}
			}
			// Only one city code is accepted. Any other gets the unsupported-card toast, and no
			// further command is sent.
			if (!cityCode.equals("01294950")) {
				ToastUtil.show(this,"此卡片非支持卡片");
			}else {
				// The card type decides which application is selected next; for any type other
				// than these two, no extra select is sent.
				if (cardType.equals("0215")) {
					isoDep.transceive(HexUtil.hexToBytes(cardSelect1002Apdu));
				} else if (cardType.equals("0225")) {
					isoDep.transceive(HexUtil.hexToBytes(cardSelect1003Apdu));
				}
				// VERIFY command carrying the card PIN
				byte[] pin = isoDep.transceive(HexUtil.hexToBytes("0020000003123456"));
				byte[] balanceResponse = isoDep.transceive(HexUtil.hexToBytes(readBalanceApdu));
				byte[] read = isoDep.transceive(HexUtil.hexToBytes(cardReadApdu));
				String PIN = HexUtil.bytesToHex(pin);
				// The verify reply must be exactly "9000", a bare status word with no data. The
				// balance and file reads are sent before this check but are used only after it
				// passes.
				if (!TextUtils.isEmpty(PIN) && PIN.equals("9000")) {
					String readValue = HexUtil.bytesToHex(balanceResponse);
					String cardMark = HexUtil.bytesToHex(read);
					if (!TextUtils.isEmpty(cardMark) && !TextUtils.isEmpty(readValue)) {
						if (cardMark.substring(cardMark.length() - 4, cardMark.length()).equals("9000") && readValue.substring(readValue.length() - 4, readValue.length()).equals("9000")) {
							// In the card file reply, hex digits 24 to 39 (8 bytes) are the card
							// number and digits 16 to 17 (one byte) are the card status.
							cardNumber = cardMark.substring(24, 40);
							cardStatus = cardMark.substring(16, 18);
							// The first 4 bytes of the balance reply are read as an unsigned
							// big-endian count of hundredths. Example: "000004CE9000" gives 0x4CE
							// = 1230, and 1230 / 100 gives "12.3". Dividing by 100 always
							// terminates, so BigDecimal needs no rounding mode.
							BigInteger bi = new BigInteger(readValue.substring(0,8), 16);
							BigDecimal bd = new BigDecimal(Integer.parseInt(bi.toString()));
							bd = bd.divide(new BigDecimal(100));
							balance = bd.toString();
							Log.e("YC", "pin=" + PIN);
							Log.e("YC", "余额=" + balance);
							Log.e("YC", "15文件=" + cardMark);
							Log.e("YC", "发行卡号=" + cardNumber);
							// Each putString is followed by a commit on the same editor, so all
							// three values are written before BalanceActivity starts and this
							// activity finishes.
							SharedPreferences.Editor editorXY = getSharedPreferences("preserve", MODE_PRIVATE).edit();
							editorXY.putString("fxkh", cardNumber).commit();
							editorXY.putString("balance", balance).commit();
							editorXY.putString("cardtype", cardType).commit();
							startActivity(new Intent(SetCardActivity.this, BalanceActivity.class));
							finish();
						} else {
							ToastUtil.show(this, "读取数据失败请再次贴卡");
						}
					} else {
						ToastUtil.show(this, "读取数据失败请再次贴卡");
					}
				} else {
					ToastUtil.show(this, "读取数据失败请再次贴卡");
				}
			}
		} catch (IOException e) {
			// Any transceive failure, including a tag lost mid-read, ends here with the retry
			// toast.
			e.printStackTrace();
			ToastUtil.show(this, "读取数据失败请再次贴卡");
		}

	}

	/**
	 * Setup runs on every start, so returning to the activity repeats the device ID check, the
	 * command check and the login.
	 */
	@Override
	protected void onStart() {
		super.onStart();
		startSetup();
	}

	/**
	 * FLAG_ACTIVITY_SINGLE_TOP makes a scanned tag reach onNewIntent of this running instance
	 * instead of a new one. Registration here is paired with disableNfcDispatch in onPause.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		Intent intent = new Intent(this, SetCardActivity.class);
		PendingIntent pi = PendingIntent.getActivity(this, 0, new Intent(this, SetCardActivity.class).addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP), 0);
		enableNfcDispatch(pi);
	}

	@Override
	protected void onPause() {
		super.onPause();
		disableNfcDispatch();
	}

	/**
	 * Reads six of the eight cached commands. The keys cardcz and cardinitcz are cached but not
	 * read here.
	 */
	public void loadApduCommands() {
		cardSelect0105Apdu = getSharedPreferences("APDU", MODE_PRIVATE).getString("cardselect0105","");
		cardSelect1002Apdu = getSharedPreferences("APDU", MODE_PRIVATE).getString("cardselect1002","");
		cardSelect1003Apdu = getSharedPreferences("APDU", MODE_PRIVATE).getString("cardselect1003", "");
		cardPinApdu = getSharedPreferences("APDU", MODE_PRIVATE).getString("cardpin", "");
		cardReadApdu = getSharedPreferences("APDU", MODE_PRIVATE).getString("cardread", "");
		readBalanceApdu = getSharedPreferences("APDU", MODE_PRIVATE).getString("readbalance", "");

	}

	/**
	 * Logs in with the session ID and auth code from fetchLoadingParams. Success means only that a
	 * non-empty reply came back; the reply is logged but not parsed.
	 */
	private boolean sendLogin() {
		boolean retValue = false;
		loginParam = new LoginBean();
		LoginBean.ContentBean content = new LoginBean.ContentBean();
		LoginBean.MsgHeadBean msgHead = new LoginBean.MsgHeadBean();
		LoginBean.SignDataBean signData= new LoginBean.SignDataBean();
		msgHead.setVersionId("01");
		msgHead.setIMEI(imei);
		msgHead.setMsgType("443000018070");
		msgHead.setReceiverId("00000000000");
		msgHead.setReserve("");
		msgHead.setSessionId(sessionId);
		msgHead.setSendDate(getSendDate());
		msgHead.setSenderId("03795250");
		msgHead.setSendTime(getSendTime());
		msgHead.setTerminalType("01");
		loginParam.setMsgHead(msgHead);
		content.setUserId("admin");
		content.setPassword(encodePassword("PASSWORD_PLACEHOLDER"));//登录密码
		content.setAuth(authCode);
		content.setSessionId(sessionId);
		loginParam.setContent(content);
		// The signature covers only the content object wrapped as {"content":...}, so the message
		// head travels unsigned. The result of createSignMessage is passed through ByteEncoder and
		// then signed with the key from KeyProvider.
		String unSignText = "{\"content\":"+new Gson().toJson(content)+"}";
		Log.e("YC","CONTENT="+unSignText);
		String signMessage = createSignMessage(unSignText.getBytes());
		String signCipherTextbcd = ByteEncoder.encode(signMessage);
		signData.setSignCipher(SignUtil.sign(signCipherTextbcd, KeyProvider.getKey()));
		loginParam.setSignData(signData);
		String param = new Gson().toJson(loginParam);
		String url = "http://203.0.113.10:9067/mobile/Kfop.do?";
		String returnValue = HttpClient.post(url, param);
		if (returnValue == null || TextUtils.isEmpty(returnValue)) {
			retValue = false;
		} else {
			retValue = true;
			Log.e("YC", "返回值=" + returnValue);
		}
		return retValue;
	}

	/**
	 * Requests loading parameters and keeps the session ID and auth code from the reply, both in
	 * fields for sendLogin and in "preserve". A null reply returns false, as does a body that
	 * fails to parse or has no content, since the catch takes RuntimeException, which covers
	 * JsonSyntaxException and the null dereference.
	 */
	private boolean fetchLoadingParams() {
		boolean returnValue = false;
		loadingParam = new LoadingParamBean();
		LoadingParamBean.ContentBean content = new LoadingParamBean.ContentBean();
		LoadingParamBean.MsgHeadBean msgHead = new LoadingParamBean.MsgHeadBean();
		LoadingParamBean.SignDataBean signData= new LoadingParamBean.SignDataBean();
		msgHead.setVersionId("01");
		msgHead.setIMEI(imei);
		msgHead.setMsgType("443000018060");
		msgHead.setReceiverId("00000000000");
		msgHead.setReserve("");
		msgHead.setSessionId("A201706301109C123456789012345678");
		msgHead.setSendDate(getSendDate());
		msgHead.setSenderId("03795250");
		msgHead.setSendTime(getSendTime());
		msgHead.setTerminalType("01");
		loadingParam.setMsgHead(msgHead);
		content.setKeyVer("01");
		loadingParam.setContent(content);
		String unSignText = "{\"content\":"+new Gson().toJson(content)+"}";
		Log.e("YC","CONTENT="+unSignText);
		Log.e("YC","imei保存"+imei);
		String signMessage = createSignMessage(unSignText.getBytes());
		String signCipherTextbcd = ByteEncoder.encode(signMessage);
		signData.setSignCipher(SignUtil.sign(signCipherTextbcd, KeyProvider.getKey()));
		loadingParam.setSignData(signData);
		String param = new Gson().toJson(loadingParam);
		String url = "http://203.0.113.10:9067/mobile/Kfop.do?";
		String returnValue0 = HttpClient.post(url, param);
		if (returnValue0 == null) {
			returnValue = false;
		} else {
			Log.e("YC", "返回值=" + returnValue0);
			Gson gson2Obj = new Gson();
			try {
				GetLoadingParamBean.ContentBean contentReturn = gson2Obj.fromJson(returnValue0, GetLoadingParamBean.class).getContent();
				sessionId = contentReturn.getSessionId();
				authCode = contentReturn.getAuth();
				returnValue = true;
				// Both values go into one commit, so they are saved together.
				SharedPreferences.Editor editorCheck = getSharedPreferences("preserve", MODE_PRIVATE).edit();
				editorCheck.putString("sessionid",sessionId);
				editorCheck.putString("auth",authCode);
				editorCheck.commit();
			} catch (RuntimeException e) {
				returnValue = false;
			}
		}
		return returnValue;
	}

	/**
	 * Asks the server whether command version "01" is current, and returns true only when the
	 * reply's retCode is "00". A null reply makes fromJson return null, so the lookup throws and
	 * the catch returns false; malformed JSON ends the same way.
	 */
	private boolean checkApduVersion(){
		boolean returnValue = false;
		CheckAPDUVeisionBean bean = new CheckAPDUVeisionBean();
		CheckAPDUVeisionBean.ContentBean content = new CheckAPDUVeisionBean.ContentBean();
		CheckAPDUVeisionBean.MsgHeadBean msgHead = new CheckAPDUVeisionBean.MsgHeadBean();
		CheckAPDUVeisionBean.SignDataBean signData= new CheckAPDUVeisionBean.SignDataBean();
		msgHead.setVersionId("01");
		msgHead.setIMEI("000000000000000");
		msgHead.setMsgType("443000016010");
		msgHead.setReceiverId("00000000000");
		msgHead.setReserve("");
		msgHead.setSessionId("A201706301109C123456789012345678");
		msgHead.setSendDate(getSendDate());
		msgHead.setSenderId("03795250");
		msgHead.setSendTime(getSendTime());
		msgHead.setTerminalType("01");
		bean.setMsgHead(msgHead);
		content.setApduVer("01");
		bean.setContent(content);
		String unSignText = "{\"content\":"+new Gson().toJson(content)+"}";
		String signMessage = createSignMessage(unSignText.getBytes());
		String signCipherTextbcd = ByteEncoder.encode(signMessage);
		signData.setSignCipher(SignUtil.sign(signCipherTextbcd, KeyProvider.getKey()));
		bean.setSignData(signData);
		String param = new Gson().toJson(bean);
		String url = "http://203.0.113.10:9067/mobile/Kfop.do?";
		String returnValue0 = HttpClient.post(url, param);
		Log.e("YC","获取apdu检测="+returnValue0);
		try{
			Gson gson2Obj = new Gson();
			GetCheckAPDUVeisonBean getVersion = gson2Obj.fromJson(returnValue0,GetCheckAPDUVeisonBean.class);
			if(getVersion.getContent().getRetCode().equals("00")){
				returnValue = true;
				Log.e("YC","版本号相同");
			}else {
				returnValue = false;
			}
		}catch (Exception e){
			returnValue = false;
		}
		return returnValue;
	}
	/**
	 * Builds, but does not send, a signed request for one APDU command chosen by lx, type and id.
	 * Unlike the other requests, its head carries only the send date and time.
	 */
	private String buildApduRequest(String lx, String type, String id){
		ApplyForAPDU bean = new ApplyForAPDU();
		ApplyForAPDU.ContentBean content = new ApplyForAPDU.ContentBean();
		ApplyForAPDU.MsgHeadBean msgHead = new ApplyForAPDU.MsgHeadBean();
		ApplyForAPDU.SignDataBean signData= new ApplyForAPDU.SignDataBean();
		msgHead.setSendDate(getSendDate());
		msgHead.setSendTime(getSendTime());
		bean.setMsgHead(msgHead);
		content.setID(id);
		content.setLx(lx);
		content.setType(type);
		bean.setContent(content);
		String unSignText = "{\"content\":"+new Gson().toJson(content)+"}";
		String signMessage = createSignMessage(unSignText.getBytes());
		String signCipherTextbcd = ByteEncoder.encode(signMessage);
		signData.setSignCipher(SignUtil.sign(signCipherTextbcd, KeyProvider.getKey()));
		bean.setSignData(signData);
		String param = new Gson().toJson(bean);
		return param;
	}
	/**
	 * Extracts the command hex from an APDU reply; malformed JSON throws JsonSyntaxException to
	 * the caller.
	 */
	private String parseApduResponse(String json){
		Gson gson = new Gson();
		return gson.fromJson(json, GetApplyForAPDU.class).getContent().getApdu();
	}

	/**
	 * Posts eight requests one after another and caches the results only if every reply is
	 * non-empty and parses. All eight keys are written in one commit after every parse has run.
	 */
	private boolean downloadApduCommands() {
		boolean returnValue = false;
		String url = "http://203.0.113.10:9067/mobile/Kfop.do?";
		String request0105 = buildApduRequest("cz", "select", "0105");
		String select0105 = HttpClient.post(url, request0105);
		String request1002 = buildApduRequest("cz", "select", "1002");
		String select1002 = HttpClient.post(url, request1002);
		String request1003 = buildApduRequest("cz", "select", "1003");
		String select1003 = HttpClient.post(url, request1003);
		String requestPin = buildApduRequest("cz", "pin", "3F01");
		String Pin = HttpClient.post(url, requestPin);
		String requestRead = buildApduRequest("cz", "read", "3F01");
		String read = HttpClient.post(url, requestRead);
		String requestCz = buildApduRequest("cz", "cz", "3F01");
		String cz = HttpClient.post(url, requestCz);
		String requestCzInit = buildApduRequest("cz", "initcz", "3F01");
		String czInit = HttpClient.post(url, requestCzInit);
		String requestReadBalance = buildApduRequest("balance", "read", "3F01");
		String readBalance = HttpClient.post(url, requestReadBalance);
		// An empty or null reply (TextUtils.isEmpty covers both) skips parsing and returns false
		// without touching the cache.
		if (!TextUtils.isEmpty(select0105) && !TextUtils.isEmpty(select1002) && !TextUtils.isEmpty(select1003) && !TextUtils.isEmpty(cz) && !TextUtils.isEmpty(czInit) && !TextUtils.isEmpty(Pin) && !TextUtils.isEmpty(read) && !TextUtils.isEmpty(readBalance)) {
			try {
				String select0105ReturenValue = parseApduResponse(select0105);
				String select1002ReturenValue = parseApduResponse(select1002);
				String select1003ReturenValue = parseApduResponse(select1003);
				String cardPinReturnValue = parseApduResponse(Pin);
				String cardReadReturnValue = parseApduResponse(read);
				String cardCzReturenValue = parseApduResponse(cz);
				String cardCzInitReturenValue = parseApduResponse(czInit);
				String readBalanceReturenValue = parseApduResponse(readBalance);

				SharedPreferences.Editor editor = getSharedPreferences("APDU", MODE_PRIVATE).edit();
				editor.putString("cardselect0105", select0105ReturenValue);
				editor.putString("cardselect1002", select1002ReturenValue);
				editor.putString("cardselect1003", select1003ReturenValue);
				editor.putString("cardpin", cardPinReturnValue);
				editor.putString("cardread", cardReadReturnValue);
				editor.putString("cardcz", cardCzReturenValue);
				editor.putString("cardinitcz", cardCzInitReturenValue);
				editor.putString("readbalance", readBalanceReturenValue);
				editor.commit();
				Log.e("YC", select0105ReturenValue + " " + cardPinReturnValue + " " + cardReadReturnValue + " " + cardCzReturenValue + " " + cardCzInitReturenValue + " " + select1002ReturenValue + " " + select1003ReturenValue + " " + readBalanceReturenValue);
				returnValue = true;
			} catch (JsonSyntaxException e) {
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
					}
				});
				returnValue = false;
			}
		} else {
			returnValue = false;
		}
		return returnValue;
	}

	/**
	 * Returns true only when all eight command keys hold non-empty strings. If any one is missing,
	 * startSetup skips the version check and downloads a fresh set.
	 */
	private boolean hasStoredApduCommands() {
		Log.e("YC","检查有apdu指令记录");
		boolean hasRecord = true;
		SharedPreferences settings = getSharedPreferences("APDU", MODE_PRIVATE);
		String cardselect1002 = settings.getString("cardselect1002", "");
		String cardselect0105 = settings.getString("cardselect0105", "");
		String cardselect1003 = settings.getString("cardselect1003", "");
		String cardpin = settings.getString("cardpin", "");
		String cardread = settings.getString("cardread", "");
		String cardcz = settings.getString("cardcz", "");
		String cardinitcz = settings.getString("cardinitcz", "");
		String readbalance = settings.getString("readbalance", "");
		if (TextUtils.isEmpty(cardselect1003) || TextUtils.isEmpty(cardselect0105) || TextUtils.isEmpty(cardselect1002) || TextUtils.isEmpty(cardpin) || TextUtils.isEmpty(cardread) || TextUtils.isEmpty(cardcz) || TextUtils.isEmpty(cardinitcz) || TextUtils.isEmpty(readbalance)) {
			hasRecord = false;
		}else {
			Log.e("YC","有apdu指令记录");
		}
		return hasRecord;
	}
	//动态获取手机信息权限
	private boolean requestImei() {
		// Reads the device ID and saves it under "imei" in "preserve". Without the phone-state
		// permission, getDeviceId throws SecurityException, and the user gets a non-cancelable
		// dialog whose button opens this app's settings page. Returning false then makes
		// startSetup close its loading dialog and skip the network steps.
		SharedPreferences preferencesRequestImei = getSharedPreferences("preserve", MODE_PRIVATE);
		TelephonyManager tm = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
		boolean returnValue;
		try {
			imei = tm.getDeviceId();
			preferencesRequestImei.edit().putString("imei",imei).commit();
			returnValue = true;
		}catch (java.lang.SecurityException e){
			new AlertDialog(this).builder()
					.setTitle("系统提示")
					.setMsg("获取手机信息权限出错，请手动关闭权限后重新打开")
					.setPositiveButton("确定", new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							Intent localIntent = new Intent();
							localIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
							// On API 9 and later, the app details page opens through the settings
							// action with a package: URI. Older versions target the settings
							// component directly and pass the package name as an extra.
							if (Build.VERSION.SDK_INT >= 9) {
								localIntent.setAction("android.settings.APPLICATION_DETAILS_SETTINGS");
								localIntent.setData(Uri.fromParts("package", getPackageName(), null));
							} else if (Build.VERSION.SDK_INT <= 8) {
								localIntent.setAction(Intent.ACTION_VIEW);
								localIntent.setClassName("com.android.settings","com.android.settings.InstalledAppDetails");
								localIntent.putExtra("com.android.settings.ApplicationPkgName",getPackageName());
							}
							SetCardActivity.this.startActivity(localIntent);
						}
					})
					.setCancelable(false)
					.show();
			returnValue = false;
		}
		return returnValue;
	}

}
