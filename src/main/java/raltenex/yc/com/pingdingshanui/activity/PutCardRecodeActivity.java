/*
 * Reads a contactless card over NFC and shows its recent transactions and balance. At start the
 * activity checks for NFC and a network. A worker thread then either confirms that the APDU
 * commands cached in the "APDU" preferences match the server's version or downloads a new set, and
 * reports the result to a UI-thread handler that sets apduReady. While the activity is resumed,
 * tags arrive by foreground dispatch. Each IsoDep tag delivered to onNewIntent is connected and
 * read with the cached commands, and on success its records and balance go to ShowRecodeActivity;
 * a tag that arrives before the commands are ready only restarts the loading.
 */
package raltenex.yc.com.pingdingshanui.activity;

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
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;

import java.io.IOException;
import java.math.BigDecimal;
import java.math.BigInteger;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import raltenex.yc.com.pingdingshanui.ParentActivity;
import raltenex.yc.com.pingdingshanui.R;
import raltenex.yc.com.pingdingshanui.RecodeBean;
import raltenex.yc.com.pingdingshanui.crypto.Sha1Hasher;
import raltenex.yc.com.pingdingshanui.crypto.HexCodec;
import raltenex.yc.com.pingdingshanui.crypto.HttpPoster;
import raltenex.yc.com.pingdingshanui.crypto.KeyProvider;
import raltenex.yc.com.pingdingshanui.crypto.RsaCipher;
import raltenex.yc.com.pingdingshanui.crypto.ToastHelper;
import raltenex.yc.com.pingdingshanui.gsonbean.ApplyForAPDU;
import raltenex.yc.com.pingdingshanui.gsonbean.CheckAPDUVeisionBean;
import raltenex.yc.com.pingdingshanui.gsonbean.GetApplyForAPDU;
import raltenex.yc.com.pingdingshanui.gsonbean.GetCheckAPDUVeisonBean;
import raltenex.yc.com.pingdingshanui.view.AlertDialog;

public class PutCardRecodeActivity extends ParentActivity {
	private ImageView backButton;
	private TextView titleView;
	private Handler handler;
	private IsoDep isoDep;
	/**
	 * Hex APDU command strings from the "APDU" preferences, reloaded by loadApduFromPrefs at the
	 * start of every card read, so a set downloaded after onCreate is picked up.
	 */
	private String select0105Apdu = "";
	private String select1002Apdu = "";
	private String select1003Apdu = "";
	/**
	 * Set per card to recode1002Apdu or recode1003Apdu by card type; it stays empty for an
	 * unlisted type, and readCard treats that as a failed read.
	 */
	private String recodeApdu = "";
	private String recode1002Apdu = "";
	private String recode1003Apdu = "";
	private String pinApdu = "";
	private String readApdu = "";
	private String balanceApdu = "";
	private String cityCode = "";
	private String cardType = "";
	private String fxkhNo = "";
	private String balance = "";

	/**
	 * Written only by the handler in loadParams; readCard and onNewIntent do nothing with the card
	 * while it is false.
	 */
	private boolean apduReady = false;

	/**
	 * Parallel lists: each record that reads successfully adds exactly one entry to all three, so
	 * the same index describes the same transaction.
	 */
	private ArrayList<String> transactionModes = new ArrayList<>();
	private ArrayList<String> transactionMoneys = new ArrayList<>();
	private ArrayList<String> transactionTimes = new ArrayList<>();
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_putcardrecode);
		checkNfcAdapter();
		checkNetwork();
		bindViews();
		showTitle();
		bindBackClick();
		loadParams();
	}

	private void bindBackClick() {
		backButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				finish();
			}
		});
	}

	private void showTitle() {
		titleView.setText("贴卡查询");
	}

	private void bindViews() {
		backButton = (ImageView) findViewById(R.id.tv_title_back);
		titleView = (TextView) findViewById(R.id.tv_title);

	}

	@Override
	protected void onStart() {
		super.onStart();
		checkNfcAdapter();
		checkNetwork();
	}

	/**
	 * Returns false and shows a non-cancelable dialog when there is no connection; its button
	 * opens system settings and closes this activity.
	 */
	private boolean checkNetwork() {
		if (!isNetworkConnected(PutCardRecodeActivity.this)) {
			new AlertDialog(PutCardRecodeActivity.this).builder().setTitle("系统提示").setMsg("请链接网络！").setPositiveButton("确定", new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					Intent intent = new Intent(Settings.ACTION_SETTINGS);
					startActivity(intent);
					finish();
				}
			}).setCancelable(false).show();
			return false;
		}
		return true;
	}

	/**
	 * A device without NFC can only close the activity. Disabled NFC sends the user to settings
	 * without finishing, and onStart repeats this check when the user comes back.
	 */
	private void checkNfcAdapter() {
		NfcAdapter nfcAdapter = NfcAdapter.getDefaultAdapter(this);
		if (nfcAdapter == null) {
			new AlertDialog(PutCardRecodeActivity.this).builder().setTitle("系统提示").setMsg("设备不支持NFC功能，请退出！").setPositiveButton("确定", new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					finish();
				}
			}).setCancelable(false).show();
		} else {
			if (!nfcAdapter.isEnabled()) {
				new AlertDialog(PutCardRecodeActivity.this).builder().setTitle("系统提示").setMsg("请在系统设置中先启用NFC功能！").setPositiveButton("确定", new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						Intent intent = new Intent(Settings.ACTION_SETTINGS);
						startActivity(intent);
					}
				}).setCancelable(false).show();
			}
		}
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// Commands are not ready, so this tag is ignored and loading starts again; the user has to
		// present the card again once loading succeeds.
		if (!apduReady) {
			loadParams();
			return;
		}
		if (NfcAdapter.ACTION_NDEF_DISCOVERED.equals(intent.getAction())) {
		} else if (NfcAdapter.ACTION_TECH_DISCOVERED.equals(intent.getAction())) {
			Tag tag = intent.getParcelableExtra(NfcAdapter.EXTRA_TAG);
			isoDep = IsoDep.get(tag);
			// IsoDep.get returns null for tags without ISO 14443-4 support, and those are ignored
			// without a message.
			if (isoDep != null) {
				try {
					isoDep.connect();
					readCard();
				} catch (IOException e) {
					e.printStackTrace();
				} finally {
					// Runs whether or not readCard threw, so the reading progress dialog shown
					// inside readCard is always dismissed and the tag connection released.
					try {
						dismissProgressDialog();
						if (isoDep != null) {
							isoDep.close();
						}
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
		} else if (NfcAdapter.ACTION_TAG_DISCOVERED.equals(intent.getAction())) {
			Toast.makeText(PutCardRecodeActivity.this, "TAG", Toast.LENGTH_LONG).show();
		}
	}

	private void loadParams() {
		showProgressDialog(PutCardRecodeActivity.this, "正在加载参数，请稍等。。。");
		try {
			// Created on the UI thread without a Looper argument, so it binds to the main looper
			// and the worker thread's result is handled on the UI thread. what 1 means commands
			// are usable and 2 means they are not.
			handler = new Handler() {
				@Override
				public void handleMessage(Message msg) {
					super.handleMessage(msg);
					dismissProgressDialog();
					switch (msg.what) {
						case 1:
							apduReady = true;
							break;

						case 2:
							apduReady = false;
							// If the network is down, checkNetwork has already shown its own
							// dialog, so the maintenance message appears only when the failure
							// happened with a connection present.
							if (checkNetwork()) {
								new AlertDialog(PutCardRecodeActivity.this).builder().setTitle("系统提示").setMsg("应用服务器在维护，请退出！").setPositiveButton("确定", new View.OnClickListener() {
									@Override
									public void onClick(View view) {
										finish();
									}
								}).setCancelable(false).show();
							}
							break;

						default:
							break;
					}
				}
			};
			// The && and || short-circuit: a complete cache with a current version skips the
			// download; an incomplete cache or a version mismatch falls through to
			// fetchApduCommands in the same run.
			new Thread(new Runnable() {
				@Override
				public void run() {
					// Use cached APDU commands if their version is current, otherwise fetch them again
					if ((hasApduCache() && checkApduVersion()) || fetchApduCommands()) {
						Message msg = new Message();
						msg.what = 1;
						handler.sendMessage(msg);
					} else {
						Message msg = new Message();
						msg.what = 2;
						handler.sendMessage(msg);
					}
				}
			}).start();
		} catch (Exception ex) {
			// Falls back to the failure message if setting up the handler or starting the thread
			// throws.
			Message msg = new Message();
			msg.what = 2;
			handler.sendMessage(msg);
		}
	}

	private void readCard() {
		if (apduReady) {
			loadApduFromPrefs();
			showProgressDialog(PutCardRecodeActivity.this, "正在读卡，请不要把卡拿开。。。");
			try {
				// Selects the application with the cached 0105 command; its reply is not checked,
				// and the status of the following read decides success.
				isoDep.transceive(HexCodec.fromHex(select0105Apdu));
				String cardInfo = HexCodec.toHex(isoDep.transceive(HexCodec.fromHex(readApdu)));
				Log.e("YC", cardInfo);
				// Replies are hex strings ending in the ISO 7816 status word, and "9000" means
				// success. The reply must be non-empty before substring runs.
				if (!TextUtils.isEmpty(cardInfo) && cardInfo.substring(cardInfo.length() - 4, cardInfo.length()).equals("9000")) {
					// Fixed hex-character offsets into the read reply: chars 0–8 are the city
					// code, 24–40 the card number passed on as st_fxkh, and 29–33 the card type
					// that picks the record file.
					cityCode = cardInfo.substring(0, 8);
					cardType = cardInfo.substring(29, 33);
					fxkhNo = cardInfo.substring(24, 40);
					Log.e("YC", "citycode=" + cityCode);
					Log.e("YC", "cardtype=" + cardType);
					// Only cards with this exact city code are read further; any other gets the
					// unsupported-card message.
					if (!cityCode.equals("01294950")) {
						ToastHelper.show(PutCardRecodeActivity.this, "此卡片非支持卡片");
					} else {
						// ISO 7816 SELECT of the master file 3F00, so the later file select starts
						// from the card's root.
						String selectMF = HexCodec.toHex(isoDep.transceive(HexCodec.fromHex("00a40000023F00")));
						if (!TextUtils.isEmpty(selectMF) && selectMF.substring(selectMF.length() - 4, selectMF.length()).equals("9000")) {
							Log.e("YC", "3f00成功=" + selectMF);
							recodeApdu = "";
							// Type 0215 uses the 1002 file and commands; 0225, 0212 and 0216 use
							// 1003. Any other type leaves recodeApdu empty and goes to the failure
							// message below.
							if (cardType.equals("0215")) {
								isoDep.transceive(HexCodec.fromHex(select1002Apdu));
								recodeApdu = recode1002Apdu;
							} else if (cardType.equals("0225") || cardType.equals("0212") || cardType.equals("0216")) {
								isoDep.transceive(HexCodec.fromHex(select1003Apdu));
								recodeApdu = recode1003Apdu;
							}
							if (!TextUtils.isEmpty(recodeApdu)) {
								// Cleared so that a second tap does not add to the records of the
								// previous card.
								transactionModes.clear();
								transactionMoneys.clear();
								transactionTimes.clear();
								// Read up to 10 transaction records, stopping at the first failed read
								for (int i = 0; i < 10; i++) {
									// Record numbers 1 to 10 as two hex digits: i=0 gives "01",
									// i=9 gives "0a". Numbers from 16 up would give three digits,
									// which the loop bound of 10 avoids.
									String f = "0" + Integer.toHexString(i + 1);
									// The read-record command keeps the first four and last four
									// hex chars of the cached template and puts the record number
									// in between, making a 5-byte command.
									String recode = HexCodec.toHex(isoDep.transceive(HexCodec.fromHex(recodeApdu.substring(0, 4) + f + recodeApdu.substring(recodeApdu.length() - 4, recodeApdu.length()))));
									if (!recode.substring(recode.length() - 4, recode.length()).equals("9000")) {
										break;
									} else {
										Log.e("YC", i + "rrecode=" + recode);
										String add = "";
										// Byte 9 of the record is its type: 02 is a top-up shown
										// with "+", 06 or 09 a purchase shown with "-". Any other
										// type gets an empty mode and no sign, but the record is
										// still added.
										if (recode.substring(18, 20).equals("02")) {
											add = "+";
											transactionModes.add("充值");
										} else if (recode.substring(18, 20).equals("06") || recode.substring(18, 20).equals("09")) {
											add = "-";
											transactionModes.add("消费");
										} else {
											transactionModes.add("");
										}
										Log.e("YC", "16进制余额=" + recode.substring(10, 18));
										// Amount is the 4-byte hex value at chars 10–18 in cents.
										// Example: "000003E8" is 1000, 1000/100 gives "10", so a
										// top-up shows "+10元". Dividing by 100 always terminates,
										// so BigDecimal.divide cannot throw here.
										BigInteger bi = new BigInteger(recode.substring(10, 18), 16);
										String money = add + new BigDecimal(Integer.parseInt(bi.toString())).divide(new BigDecimal(100)).toString() + "元";
										transactionMoneys.add(money);
										// Chars 32–46 hold the 14-digit timestamp yyyyMMddHHmmss,
										// which is reformatted for display as yyyy-MM-dd HH:mm:ss.
										SimpleDateFormat formatter = new SimpleDateFormat("yyyyMMddHHmmss");
										Date date = null;
										try {
											date = formatter.parse(recode.substring(32, 46));
										} catch (ParseException e) {
											e.printStackTrace();
										}
										String dateString = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(date);
										transactionTimes.add(dateString);
									}
								}
								// Balance is the first 4 bytes of the reply, in cents, converted
								// as for record amounts but without sign or unit. A failed balance
								// read discards the records already read.
								String balanceStr = HexCodec.toHex(isoDep.transceive(HexCodec.fromHex(balanceApdu)));
								if (balanceStr.substring(balanceStr.length() - 4, balanceStr.length()).equals("9000")) {
									Log.e("YC", "balance=" + balanceStr);
									BigInteger bi = new BigInteger(balanceStr.substring(0, 8), 16);
									balance = new BigDecimal(Integer.parseInt(bi.toString())).divide(new BigDecimal(100)).toString();
									Log.e("YC", "st_ye=" + balance);
									// The next screen gets the three lists inside a RecodeBean
									// under "recodeBean", plus the balance as "st_ye" and the card
									// number as "st_fxkh".
									Intent intent = new Intent(PutCardRecodeActivity.this, ShowRecodeActivity.class);
									Bundle bundle = new Bundle();
									RecodeBean recodeBean = new RecodeBean();
									recodeBean.setTransaction_mode(transactionModes);
									recodeBean.setTransaction_money(transactionMoneys);
									recodeBean.setTransaction_time(transactionTimes);
									bundle.putSerializable("recodeBean", recodeBean);
									intent.putExtras(bundle);
									intent.putExtra("st_ye", balance);
									intent.putExtra("st_fxkh", fxkhNo);
									startActivity(intent);
								} else {
									ToastHelper.show(PutCardRecodeActivity.this, "读取数据失败，请再次贴卡");
								}
							} else {
								ToastHelper.show(PutCardRecodeActivity.this, "读取数据失败请再次贴卡");
							}
						} else {
							Log.e("YC", "3f00失败=" + selectMF);
							ToastHelper.show(PutCardRecodeActivity.this, "读取数据失败请再次贴卡");
						}
					}
				} else {
					// A reply whose status is not 9000 is reported as an unsupported card. An
					// empty reply throws in substring and ends in the catch below with the retry
					// message.
					if (cardInfo.substring(cardInfo.length() - 4, cardInfo.length()).equals("9000")) {
						ToastHelper.show(PutCardRecodeActivity.this, "读取数据失败请再次贴卡");
					} else {
						ToastHelper.show(PutCardRecodeActivity.this, "此卡片非支持卡片");
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
				Log.e("YC", "异常=" + e.toString());
				ToastHelper.show(PutCardRecodeActivity.this, "读取数据失败请再次贴卡");
			}
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		Intent nfcIntent = new Intent(this, PutCardRecodeActivity.class);
		// The pending intent targets this same activity, so tags found while it is in the
		// foreground reach onNewIntent. FLAG_CANCEL_CURRENT replaces any earlier pending intent
		// with the same request code.
		PendingIntent pendingIntent = PendingIntent.getActivity(this, android.R.attr.id, nfcIntent, PendingIntent.FLAG_CANCEL_CURRENT);
		enableForegroundDispatch(pendingIntent);
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Paired with the enable call in onResume, so tags are taken only while this screen is in
		// the foreground.
		disableForegroundDispatch();
	}

	/**
	 * A key that is missing gives an empty string. Of these commands readCard uses select0105,
	 * select1002, select1003, the two record templates, read and balance.
	 */
	public void loadApduFromPrefs() {
		select0105Apdu = getSharedPreferences("APDU", Context.MODE_PRIVATE).getString("cardselect0105", "");
		select1002Apdu = getSharedPreferences("APDU", Context.MODE_PRIVATE).getString("cardselect1002", "");
		select1003Apdu = getSharedPreferences("APDU", Context.MODE_PRIVATE).getString("cardselect1003", "");
		recode1002Apdu = getSharedPreferences("APDU", Context.MODE_PRIVATE).getString("cardrecode1002", "");
		recode1003Apdu = getSharedPreferences("APDU", Context.MODE_PRIVATE).getString("cardrecode1003", "");
		pinApdu = getSharedPreferences("APDU", Context.MODE_PRIVATE).getString("cardpin", "");
		readApdu = getSharedPreferences("APDU", Context.MODE_PRIVATE).getString("cardread", "");
		balanceApdu = getSharedPreferences("APDU", Context.MODE_PRIVATE).getString("readbalance", "");
	}

	/**
	 * Asks the server whether the cached command set version is current and returns true only for
	 * retCode "00". Runs on the worker thread because HttpPoster.post blocks.
	 */
	private boolean checkApduVersion() {
		CheckAPDUVeisionBean checkAPDUVeisionBean = new CheckAPDUVeisionBean();
		CheckAPDUVeisionBean.ContentBean contentBean = new CheckAPDUVeisionBean.ContentBean();
		CheckAPDUVeisionBean.MsgHeadBean msgHeadBean = new CheckAPDUVeisionBean.MsgHeadBean();
		CheckAPDUVeisionBean.SignDataBean signDataBean = new CheckAPDUVeisionBean.SignDataBean();
		msgHeadBean.setVersionId("01");
		msgHeadBean.setIMEI("000000000000000");
		msgHeadBean.setMsgType("795000016010");
		msgHeadBean.setReceiverId("00000000000");
		msgHeadBean.setReserve("");
		msgHeadBean.setSessionId("A201706301109C123456789012345678");
		msgHeadBean.setSendDate(getCurrentDate());
		msgHeadBean.setSenderId("03795250");
		msgHeadBean.setSendTime(getCurrentTime());
		msgHeadBean.setTerminalType("01");
		checkAPDUVeisionBean.setMsgHead(msgHeadBean);
		// Sends "01" when no version has been stored yet.
		contentBean.setApduVer(getSharedPreferences("APDU", Context.MODE_PRIVATE).getString("vercode", "01"));
		checkAPDUVeisionBean.setContent(contentBean);
		// The signature covers only the content object wrapped as {"content":…}. That text goes
		// through bytesToHex and Sha1Hasher, and the digest is encrypted by RsaCipher with the
		// KeyProvider key.
		String CONTENT = "{\"content\":" + new Gson().toJson(contentBean) + "}";
		String sign = Sha1Hasher.sha1Hex(bytesToHex(CONTENT.getBytes()));
		String mi = RsaCipher.encryptText(sign, KeyProvider.getKey());
		signDataBean.setSignCipher(mi);
		checkAPDUVeisionBean.setSignData(signDataBean);
		Log.e("YC", "CONTENT=" + CONTENT);
		Log.e("YC", "mi=" + mi);
		String postContent = new Gson().toJson(checkAPDUVeisionBean);
		String result = HttpPoster.post("http://203.0.113.10:9067/mobile/Kfop.do?", postContent);
		Log.e("YC", "获取apdu检测=" + result);
		Gson gson = new Gson();
		try {
			GetCheckAPDUVeisonBean getCheckAPDUVeisonBean = gson.fromJson(result, GetCheckAPDUVeisonBean.class);
			GetCheckAPDUVeisonBean.ContentBean contentBeen = getCheckAPDUVeisonBean.getContent();
			if (contentBeen.getRetCode().equals("00")) {
				Log.e("YC", "版本号相同");
				return true;
			} else {
				// On a mismatch the server's version is stored and "cardread" is removed. If the
				// download that follows fails, hasApduCache then reports no cache, so the next
				// start skips the version check and downloads again.
				String apduver = contentBeen.getApduVer();
				SharedPreferences preferences = getSharedPreferences("APDU", Context.MODE_PRIVATE);
				preferences.edit().putString("vercode", apduver).remove("cardread").commit();
				return false;
			}
		} catch (Exception ex) {
		}
		// Reached when the reply cannot be parsed or has no content, so a network or server error
		// counts as an outdated version.
		return false;
	}

	/**
	 * lx, type and id choose which command the server returns, for example ("cz","recode","1002")
	 * for the record command of the 1002 file. Signing works as in checkApduVersion, and only send
	 * date, time and message type are set in the header.
	 */
	private String buildApduRequest(String lx,String type,String id) {
		ApplyForAPDU applyForAPDU = new ApplyForAPDU();
		ApplyForAPDU.ContentBean contentBean = new ApplyForAPDU.ContentBean();
		ApplyForAPDU.MsgHeadBean msgHeadBean = new ApplyForAPDU.MsgHeadBean();
		ApplyForAPDU.SignDataBean signDataBean = new ApplyForAPDU.SignDataBean();
		msgHeadBean.setSendDate(getCurrentDate());
		msgHeadBean.setSendTime(getCurrentTime());
		msgHeadBean.setMsgType("795000016000");
		applyForAPDU.setMsgHead(msgHeadBean);
		contentBean.setID(id);
		contentBean.setLx(lx);
		contentBean.setType(type);
		applyForAPDU.setContent(contentBean);
		String content = "{\"content\":" + new Gson().toJson(contentBean) + "}";
		String sign = Sha1Hasher.sha1Hex(bytesToHex(content.getBytes()));
		String mi = RsaCipher.encryptText(sign, KeyProvider.getKey());
		signDataBean.setSignCipher(mi);
		applyForAPDU.setSignData(signDataBean);
		String postContent = new Gson().toJson(applyForAPDU);
		return postContent;
	}

	/**
	 * Throws if the reply is not JSON of the expected shape or has no content. fetchApduCommands
	 * catches this and treats it as a failed download.
	 */
	private String parseApduResponse(String result) {
		Gson gson = new Gson();
		GetApplyForAPDU getApplyForAPDU = gson.fromJson(result, GetApplyForAPDU.class);
		GetApplyForAPDU.ContentBean contentBean = getApplyForAPDU.getContent();
		String apdu = contentBean.getApdu();
		return apdu;
	}

	/**
	 * Sends ten blocking requests in turn, one per command. Nothing is written until every reply
	 * has parsed, then all ten are saved in one commit, so a partial failure leaves the earlier
	 * cache untouched.
	 */
	private boolean fetchApduCommands() {
		String result01 = HttpPoster.post("http://203.0.113.10:9067/mobile/Kfop.do?", buildApduRequest("cz","select","0105"));
		String result1002 = HttpPoster.post("http://203.0.113.10:9067/mobile/Kfop.do?", buildApduRequest("cz","select","1002"));
		String result1003 = HttpPoster.post("http://203.0.113.10:9067/mobile/Kfop.do?", buildApduRequest("cz","select","1003"));
		String recode1002result = HttpPoster.post("http://203.0.113.10:9067/mobile/Kfop.do?", buildApduRequest("cz","recode","1002"));
		String recode1003result = HttpPoster.post("http://203.0.113.10:9067/mobile/Kfop.do?", buildApduRequest("cz","recode","1003"));
		String pinresult = HttpPoster.post("http://203.0.113.10:9067/mobile/Kfop.do?", buildApduRequest("cz","pin","3F01"));
		String readresult = HttpPoster.post("http://203.0.113.10:9067/mobile/Kfop.do?", buildApduRequest("cz","read","3F01"));
		String czresult = HttpPoster.post("http://203.0.113.10:9067/mobile/Kfop.do?", buildApduRequest("cz","cz","3F01"));
		String initczresult = HttpPoster.post("http://203.0.113.10:9067/mobile/Kfop.do?", buildApduRequest("cz","initcz","3F01"));
		String tczresult = HttpPoster.post("http://203.0.113.10:9067/mobile/Kfop.do?", buildApduRequest("balance","read","3F01"));
		// An empty reply stops the download before parsing. The two record replies are not in this
		// test, and an empty one makes parseApduResponse throw, which is caught below.
		if(!TextUtils.isEmpty(result01)&&!TextUtils.isEmpty(result1002)&&!TextUtils.isEmpty(result1003)
				&&!TextUtils.isEmpty(czresult)&&!TextUtils.isEmpty(initczresult)&&!TextUtils.isEmpty(pinresult)
				&&!TextUtils.isEmpty(readresult)&&!TextUtils.isEmpty(tczresult)) {
			try {
				String select0105 = parseApduResponse(result01);
				String select1002 = parseApduResponse(result1002);
				String select1003 = parseApduResponse(result1003);
				String recode1002 = parseApduResponse(recode1002result);
				String recode1003 = parseApduResponse(recode1003result);
				String pin = parseApduResponse(pinresult);
				String read = parseApduResponse(readresult);
				String cz = parseApduResponse(czresult);
				String initcz = parseApduResponse(initczresult);
				String tczshow = parseApduResponse(tczresult);
				// Keys written here are the same ones hasApduCache requires and loadApduFromPrefs
				// reads.
				SharedPreferences.Editor editor = getSharedPreferences("APDU", Context.MODE_PRIVATE).edit();
				editor.putString("cardselect0105", select0105);
				editor.putString("cardselect1002", select1002);
				editor.putString("cardselect1003", select1003);
				editor.putString("cardrecode1002", recode1002);
				editor.putString("cardrecode1003", recode1003);
				editor.putString("cardpin", pin);
				editor.putString("cardread", read);
				editor.putString("cardcz", cz);
				editor.putString("cardinitcz", initcz);
				editor.putString("readbalance", tczshow);
				editor.commit();
				Log.e("YC", select0105+" "+pin+" "+read+" "+cz+" "+initcz+" "+select1002+" "+select1003+" "+tczshow);
				return true;
			} catch (Exception e) {
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
					}
				});
			}
		}
		return false;
	}

	/**
	 * True only when all ten command keys hold non-empty strings. checkApduVersion removes
	 * "cardread" on a version mismatch, so this returns false until a download succeeds.
	 */
	private boolean hasApduCache() {
		SharedPreferences prefs = getSharedPreferences("APDU", Context.MODE_PRIVATE);
		String cardSelect1002 = prefs.getString("cardselect1002", "");
		String cardSelect0105 = prefs.getString("cardselect0105", "");
		String cardSelect1003 = prefs.getString("cardselect1003", "");
		String cardRecode1002 = prefs.getString("cardrecode1002", "");
		String cardRecode1003 = prefs.getString("cardrecode1003", "");
		String cardPin = prefs.getString("cardpin", "");
		String cardRead = prefs.getString("cardread", "");
		String cardCz = prefs.getString("cardcz", "");
		String cardInitCz = prefs.getString("cardinitcz", "");
		String readBalance = prefs.getString("readbalance", "");
		if (!TextUtils.isEmpty(cardRecode1003) && !TextUtils.isEmpty(cardRecode1002) && !TextUtils.isEmpty(cardSelect1003)
				&& !TextUtils.isEmpty(cardSelect0105) && !TextUtils.isEmpty(cardSelect1002) && !TextUtils.isEmpty(cardPin)
				&& !TextUtils.isEmpty(cardRead) && !TextUtils.isEmpty(cardCz)
				&& !TextUtils.isEmpty(cardInitCz) && !TextUtils.isEmpty(readBalance)) {
			Log.e("YC", "有apdu指令记录");
			return true;
		} else {
			return false;
		}
	}
}
