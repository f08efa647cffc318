/*
 * Resumes a card top-up whose write step was interrupted. An NFC tag dispatched to onNewIntent
 * supplies the IsoDep connection, and startRecharge then works on a background thread. It reads
 * order data from the "preserve" preferences and APDU command strings from the "APDU" preferences.
 * It checks that the tapped card is the same card, runs the load-initialise command, sends a
 * signed request to the server, decrypts the returned write data, writes it to the card and stores
 * the TAC. confirmRecharge then reports the TAC to the server and clears "preserve". Outcomes
 * reach the UI through handler message codes, and onResume/onPause switch NFC foreground dispatch
 * on and off.
 */
package raltenex.yc.com.pingdingshanui;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.nfc.NfcAdapter;
import android.nfc.Tag;
import android.nfc.tech.IsoDep;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

import java.io.IOException;
import java.security.interfaces.RSAPublicKey;

import raltenex.yc.com.pingdingshanui.util.ByteEncoder;
import raltenex.yc.com.pingdingshanui.util.DesUtil;
import raltenex.yc.com.pingdingshanui.util.HexUtil;
import raltenex.yc.com.pingdingshanui.util.HttpUtil;
import raltenex.yc.com.pingdingshanui.util.KeyProvider;
import raltenex.yc.com.pingdingshanui.util.SignUtil;
import raltenex.yc.com.pingdingshanui.util.ToastUtil;
import raltenex.yc.com.pingdingshanui.gsonbean.ApplyForCardBean;
import raltenex.yc.com.pingdingshanui.gsonbean.GetApplyForCardBean;
import raltenex.yc.com.pingdingshanui.gsonbean.GetWriteConfirmBean;
import raltenex.yc.com.pingdingshanui.gsonbean.XieKaQueRenBean;
import raltenex.yc.com.pingdingshanui.view.AlertDialog;

/**
 * 写卡过程中断的情况
 */
public class CircleActivity extends ParentActivity {
	/**
	 * initRecharge keeps the first 32 hex characters of the card's reply to the initialise command
	 * and is sent to the server; cardSeq is the fixed 12-hex-digit value appended to that command.
	 */
	private String initRecharge, cardSeq;
	/**
	 * Set on the main thread in onNewIntent and then used from the worker thread started by
	 * startRecharge.
	 */
	private IsoDep isoDep;
	/**
	 * Created in startRecharge, which runs on the main thread, so the worker thread can post
	 * status codes back to the UI.
	 */
	private Handler handler;
	/**
	 * 加密后的随机数
	 */
	private String randomCipher;
	/**
	 * Order amount as 8 hex digits, e.g. "100" becomes "00000064".
	 */
	private String amountHex;
	private String cityCode, cardNo;
	/**
	 * Card response data from the write command with the status word removed; sent in the
	 * confirmation.
	 */
	private String tac = "";
	/**
	 * Decrypted server payload; slices of it form the body of the card write command.
	 */
	private String writeCardInfo = "";
	/**
	 * DES key used to encrypt the saved random value before it is sent.
	 */
	private String defaultKey = "FFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFF";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_circle);
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		if (NfcAdapter.ACTION_NDEF_DISCOVERED.equals(intent.getAction())) {
			
		} else if (NfcAdapter.ACTION_TECH_DISCOVERED.equals(intent.getAction())) {
			Tag tag = intent.getParcelableExtra(NfcAdapter.EXTRA_TAG);
			isoDep = IsoDep.get(tag);
			// This catch only covers creating the handler and starting the thread; failures inside
			// the worker are handled there.
			try {
				startRecharge();
			} catch (Exception e) {
				e.printStackTrace();
				try {

					isoDep.close();
				} catch (IOException e1) {
					e1.printStackTrace();
				}
			}
		} else if (NfcAdapter.ACTION_TAG_DISCOVERED.equals(intent.getAction())) {
			Toast.makeText(this, "TAG", Toast.LENGTH_LONG).show();
		}
	}

	private void startRecharge() {
		// Codes: 1 means the server gave an empty reply to the initialise request; 2 means the
		// card write or the confirmation was rejected; 3 means the confirmation succeeded and is
		// only logged; 4 means card I/O failed; 5 only logs. The dialog buttons finish the
		// activity.
		handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);

				switch (msg.what) {
				case 1:
					dismissLoading();
					new AlertDialog(CircleActivity.this).builder().setTitle("系统提示")
							.setMsg("网络故障导致设备充值失败,请您去可正常充值设备完成补充")
							.setPositiveButton("进入", new View.OnClickListener() {

								@Override
								public void onClick(View v) {
									finish();
								}
							}).setCancelable(false).show();
					break;
				case 2:
					dismissLoading();
					new AlertDialog(CircleActivity.this).builder().setTitle("系统提示")
							.setMsg("圈存失败，请退出进行补登操作")
							.setPositiveButton("进入", new View.OnClickListener() {

								@Override
								public void onClick(View v) {
									finish();
								}
							}).setCancelable(false).show();
					break;
				case 3:
					Log.e("YC", "circle do==true");
					break;
				case 4:
					dismissLoading();
					Log.e("YC", "circle do==false");
					Toast.makeText(CircleActivity.this,"充值失败",Toast.LENGTH_SHORT).show();
					break;
				case 5:
					dismissLoading();
					Log.e("YC", "circle false");
					break;
				}

			}
		};
		// Card I/O and HTTP calls block, so they run here; UI updates go through handler or
		// runOnUiThread.
		new Thread(new Runnable() {

			@Override
			public void run() {
				// The string "no" is the fallback when a key is absent from "preserve".
				SharedPreferences preferences = getSharedPreferences("preserve", Context.MODE_PRIVATE);
				String sessionId = preferences.getString("sessionid", "no");
				String orderNo = preferences.getString("orderNo", "no");
				String orderSeq = preferences.getString("orderseq", "no");
				String imei = preferences.getString("imei", "");
				String kouKuanRandom = preferences.getString("kouKuanRandom", "no");
				String cardType = preferences.getString("cardtype", "no");
				String amount = preferences.getString("amount", "no");
				String fxkh = preferences.getString("fxkh", "no");

				// select is chosen by cardType and stays an empty string for any other card type.
				SharedPreferences sPreferences = getSharedPreferences("APDU", Context.MODE_PRIVATE);
				String select = "";
				if (cardType.equals("0215")) {
					select = sPreferences.getString("cardselect1002", "");
				} else if (cardType.equals("0225")) {
					select = sPreferences.getString("cardselect1003", "");
				}
				String select0105 = sPreferences.getString("cardselect0105", "");
				String read = sPreferences.getString("cardread", "");
				String pin = sPreferences.getString("cardpin", "");
				// Only command headers are kept here: 6 hex characters (3 bytes) for the
				// initialise command and 8 (4 bytes) for the write command; the rest is appended
				// below.
				String cardinitcizi = sPreferences.getString("cardinitcz", "").substring(0, 6);
				String cardicz = sPreferences.getString("cardcz", "").substring(0, 8);
				String readbalance = sPreferences.getString("readbalance", "");
				Log.e("YC", select + " " + pin + " " + cardinitcizi + " " + cardicz + " " + readbalance);
				// 加密
				randomCipher = DesUtil.encrypt(kouKuanRandom, defaultKey);
				cardSeq = "100000000001";
				byte[] selectresult1 = new byte[0];
				byte[] pinbyte = new byte[0];
				// Card order: connect, select the first application, read and check identity, then
				// select the target application and send the PIN command. An IOException at any
				// step posts code 4.
				try {
					// 连接卡
					isoDep.connect();
					// 选择应用
					isoDep.transceive(HexUtil.hexToBytes(select0105));
					// 读卡并校验
					byte[] readbyte = isoDep.transceive(HexUtil.hexToBytes(read));
					String readhex = HexUtil.bytesToHex(readbyte);
					Log.e("YC", readhex);
					// The reply must end with status word 9000. City code is hex characters 0–8
					// and card number is characters 24–40, which are bytes 12–19 of the reply.
					if (!TextUtils.isEmpty(readhex) && readhex.substring(readhex.length() - 4, readhex.length()).equals("9000")) {
						// 获取城市编码和卡号
						cityCode = readhex.substring(0, 8);
						cardNo = readhex.substring(24, 40);
						Log.e("YC", "citycode=" + cityCode);
					} else {
						if (TextUtils.isEmpty(readhex)) {
							ToastUtil.show(CircleActivity.this, "读取数据失败请再次贴卡");
							return;
						} else {
							ToastUtil.show(CircleActivity.this, "此卡片非支持卡片");
							return;
						}
					}

					// The card number must equal the stored fxkh, so only the card from the
					// interrupted order is loaded.
					if (!cityCode.equals("01294950")) {
						ToastUtil.show(CircleActivity.this, "此卡片非支持卡片");
						return;
					}
					if (!cardNo.equals(fxkh)) {
						ToastUtil.show(CircleActivity.this, "请使用相同卡片！");
						return;
					}

					// The select and PIN responses are only logged, not checked.
					selectresult1 = isoDep.transceive(HexUtil.hexToBytes(select));
					Log.e("YC", "select=" + HexUtil.bytesToHex(selectresult1));
					pinbyte = isoDep.transceive(HexUtil.hexToBytes(pin));
				} catch (IOException e) {
					e.printStackTrace();
					handler.sendEmptyMessage(4);
					return;
				}
				String selectionresult3 = HexUtil.bytesToHex(selectresult1);

				String pinresult = HexUtil.bytesToHex(pinbyte);
				Log.e("YC", "第一步" + selectionresult3);
				Log.e("YC", "pin=" + pinresult);
				// 金额转为8位十六进制
				if (!TextUtils.isEmpty(amount)) {
					// amount is parsed as decimal, then left-padded to 8 hex digits on the next
					// line: "100" → "64" → "00000064".
					amountHex = Integer.toHexString(Integer.parseInt(amount));
				}
				amountHex = "00000000".substring(0, 8 - amountHex.length()) + amountHex;

				// 圈存初始化
				String cicziinitcmd = cardinitcizi + "020B01" + amountHex + cardSeq;
				byte[] cicziinitbyte = new byte[0];
				try {
					cicziinitbyte = isoDep.transceive(HexUtil.hexToBytes(cicziinitcmd));
				} catch (IOException e) {
					e.printStackTrace();
					handler.sendEmptyMessage(4);
					return;
				}
				if (cicziinitbyte != null) {
					// Keeps 16 bytes of the reply, including the trailing status word when the
					// reply is exactly that long.
					initRecharge = HexUtil.bytesToHex(cicziinitbyte).substring(0, 32);
				}
				ApplyForCardBean bean = new ApplyForCardBean();
				ApplyForCardBean.ContentBean cBean = new ApplyForCardBean.ContentBean();
				ApplyForCardBean.MsgHeadBean msgheadBean = new ApplyForCardBean.MsgHeadBean();
				ApplyForCardBean.SignDataBean signdataBean = new ApplyForCardBean.SignDataBean();
				msgheadBean.setVersionId("01");
				msgheadBean.setIMEI(imei);
				// The confirmation request uses the same header with a different message type.
				msgheadBean.setMsgType("443000018040");
				msgheadBean.setReceiverId("00000000000");
				msgheadBean.setReserve("");
				msgheadBean.setSessionId(sessionId);
				msgheadBean.setSendDate(getSendDate());
				msgheadBean.setSenderId("03795250");
				msgheadBean.setSendTime(getSendTime());
				msgheadBean.setTerminalType("01");
				bean.setMsgHead(msgheadBean);
				cBean.setInitRecharge(initRecharge);
				cBean.setOrderMoney(amountHex);
				cBean.setOrderNo(orderNo);
				cBean.setOrderSeq(orderSeq);
				cBean.setRandomCiperText(randomCipher);
				bean.setContent(cBean);
				// The signature covers only the {"content":...} JSON and not the header. It is
				// hashed by ParentActivity.digest, encoded, then encrypted with the public key.
				String json = "{\"content\":" + new Gson().toJson(cBean) + "}";
				Log.e("YC", "CONTENT=" + json);
				Log.e("YC", "psam=" );
				Log.e("YC", "圈存初始化信息=" + cicziinitcmd);
				String encode = ByteEncoder.encode(ParentActivity.digest(json.getBytes()));
				signdataBean.setSignCipher(SignUtil.encrypt(encode, KeyProvider.getPublicKey()));
				bean.setSignData(signdataBean);
				String returnUrl = "http://203.0.113.10:9067/mobile/Kfop.do?";
				String returnval = HttpUtil.post(returnUrl, new Gson().toJson(bean));
				if (TextUtils.isEmpty(returnval)) {
					Message msg = new Message();
					msg.what = 1;
					handler.sendMessage(msg);
				} else {
					Log.e("YC", "返回值=" + returnval);
					Gson gson = new Gson();
					// Any exception in parsing, decryption, the card write or confirmRecharge ends
					// in the server-failure dialog.
					try {
						GetApplyForCardBean applyForCardBean = gson.fromJson(returnval, GetApplyForCardBean.class);
						String card = applyForCardBean.getContent().getWirteCardInfo();
						RSAPublicKey publicKey = KeyProvider.getPublicKey();
						// The write data is decrypted with the same public key that signs
						// requests.
						String writecard = SignUtil.decrypt(card, publicKey);
						writeCardInfo = writecard;
						// 写卡信息发送
						String write = cardicz + "0b" + writeCardInfo.substring(10, 24) + writeCardInfo.substring(34);

						// The plain write data is saved before the card write is attempted.
						SharedPreferences preserve = getSharedPreferences("preserve", Context.MODE_PRIVATE);
						SharedPreferences.Editor edit = preserve.edit();
						edit.putString("mingWriteCardInfo", writeCardInfo);
						edit.commit();
						byte[] byteinfo = isoDep.transceive(HexUtil.hexToBytes(write));
						Log.e("YC", "圈存信息=" + write);
						String hexinfo = HexUtil.bytesToHex(byteinfo);
						// The last 4 hex characters are the status word. On 9000 the rest is the
						// TAC, which is saved as st_TAC, and confirmRecharge runs on this same
						// worker thread.
						String SW = hexinfo.substring(hexinfo.length() - 4, hexinfo.length());
						if (byteinfo != null && SW.equals("9000")) {
							tac = hexinfo.substring(0, hexinfo.length() - 4);
							SharedPreferences sp = getSharedPreferences("preserve", Context.MODE_PRIVATE);
							SharedPreferences.Editor edit1 = sp.edit();
							edit1.putString("st_TAC", tac);
							edit1.commit();
							confirmRecharge();
						} else {
							handler.sendEmptyMessage(2);
						}
					} catch (Exception e) {
						// 服务器故障提示
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								new AlertDialog(CircleActivity.this).builder().setTitle("系统提示").setMsg("服务器故障，请退出支付")
										.setPositiveButton("确定", new View.OnClickListener() {
											public void onClick(View v) {
												finish();
											}
										}).setCancelable(false).show();
							}
						});
					}
				}
			}
		}).start();

	}

	/**
	 * Called on the worker thread after a successful card write. It sends the TAC with status "2"
	 * for orderSeq, signed the same way as the initialise request. Each path ends by clearing
	 * "preserve" and finishing.
	 */
	private void confirmRecharge() {
		SharedPreferences preferences = getSharedPreferences("preserve", Context.MODE_PRIVATE);
		String sessionId = preferences.getString("sessionid", "no");
		String orderNo = preferences.getString("orderNo", "no");
		String orderSeq = preferences.getString("orderseq", "no");
		String imei = preferences.getString("imei", "");

		XieKaQueRenBean bean = new XieKaQueRenBean();
		XieKaQueRenBean.ContentBean cBean = new XieKaQueRenBean.ContentBean();
		XieKaQueRenBean.MsgHeadBean msgheadBean = new XieKaQueRenBean.MsgHeadBean();
		XieKaQueRenBean.SignDataBean signdataBean = new XieKaQueRenBean.SignDataBean();
		msgheadBean.setVersionId("01");
		msgheadBean.setIMEI(imei);
		msgheadBean.setMsgType("443000018090");
		msgheadBean.setReceiverId("00000000000");
		msgheadBean.setReserve("");
		msgheadBean.setSessionId(sessionId);
		msgheadBean.setSendDate(getSendDate());
		msgheadBean.setSenderId("03795250");
		msgheadBean.setSendTime(getSendTime());
		msgheadBean.setTerminalType("01");
		bean.setMsgHead(msgheadBean);

		cBean.setTAC(tac);
		cBean.setStatus("2");
		cBean.setOrderSeq(orderSeq);
		bean.setContent(cBean);

		String json = "{\"content\":" + new Gson().toJson(cBean) + "}";
		Log.e("YC", "CONTENT=" + json);
		String encode = ByteEncoder.encode(digest(json.getBytes()));
		signdataBean.setSignCipher(SignUtil.encrypt(encode, KeyProvider.getPublicKey()));
		bean.setSignData(signdataBean);
		String returnUrl = "http://203.0.113.10:9067/mobile/Kfop.do?";
		String returnval = HttpUtil.post(returnUrl, new Gson().toJson(bean));
		// An empty reply clears the order data and finishes without posting a handler message.
		if (TextUtils.isEmpty(returnval)) {
			SharedPreferences sp = getSharedPreferences("preserve", Context.MODE_PRIVATE);
			SharedPreferences.Editor edit = sp.edit();
			edit.clear();
			edit.commit();
			finish();
		} else {
			Gson gson = new Gson();
			try {
				GetWriteConfirmBean writeConfirmBean = gson.fromJson(returnval, GetWriteConfirmBean.class);
				String retCode = writeConfirmBean.getContent().getRetCode();

				// Only retCode "00" counts as success; any other code posts 2.
				if (retCode.equals("00")) {
					ToastUtil.show(CircleActivity.this, "充值成功");
					Log.e("YC", "确认成功");
					Message msg = new Message();
					msg.what = 3;
					handler.sendMessage(msg);
				} else {
					Log.e("YC", "确认失败");
					Message msg = new Message();
					msg.what = 2;
					handler.sendMessage(msg);
				}
			} catch (JsonSyntaxException e) {
				// 服务器故障提示
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						new AlertDialog(CircleActivity.this).builder().setTitle("系统提示").setMsg("服务器故障，请退出支付").setPositiveButton("确定", new View.OnClickListener() {
							public void onClick(View v) {
								finish();
							}
						}).setCancelable(false).show();
					}
				});
			} finally {
				// Runs for every non-empty reply, so the saved order data is removed whatever the
				// outcome.
				SharedPreferences sp = getSharedPreferences("preserve", Context.MODE_PRIVATE);
				SharedPreferences.Editor edit = sp.edit();
				edit.clear();
				edit.commit();
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						dismissLoading();
					}
				});
				finish();
			}
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Tag intents are routed back to this activity, where onNewIntent receives them.
		PendingIntent pi = PendingIntent.getActivity(CircleActivity.this, android.R.attr.id, new Intent(CircleActivity.this, CircleActivity.class), Intent.FLAG_ACTIVITY_NEW_TASK);
		enableNfcDispatch(pi);
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Pairs with onResume, so dispatch is only active while the activity is in the foreground.
		disableNfcDispatch();
	}
}
