/*
 * Reads transaction records from a contactless card over ISO-DEP and lists them on screen. On
 * create, a background thread makes sure the hex command strings are cached in the "APDU" shared
 * preferences. It reuses them when the server version check returns "00", and otherwise fetches
 * and stores a fresh set through signed JSON posts. Only a success message through the handler
 * sets nfcReady. While the activity is resumed, tag intents come back to onNewIntent, which
 * connects the tag, loads the cached commands, sends them, and fills three parallel lists that
 * TransactionAdapter shows.
 */
package raltenex.yc.com.pingdingshanui;

import android.app.PendingIntent;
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
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

import java.io.IOException;
import java.math.BigDecimal;
import java.math.BigInteger;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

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

public class ReadRecordActivity extends ParentActivity {
  private ListView listView;
  private TransactionAdapter adapter;

  /**
   * Hex command strings loaded from the "APDU" preferences by loadApdusFromPrefs; each defaults to
   * an empty string when its key is absent.
   */
  private String cardSelect0105 = "";
  private String cardSelect1002 = "";
  private String cardSelect1003 = "";
  /**
   * The record-read command chosen by card type in readRecords; it stays empty for any type other
   * than "0215" or "0225", which skips the record loop.
   */
  private String recordBase = "";
  private String cardRecode1002= "";
  private String cardRecode1003= "";
  private String cardPin = "";
  private String cardRead = "";

  private String readBalance = "";

  private String cityCode = "";
  private String cardType = "";
  private String cardCz= "";
  private String cardInitCz = "";
  private String balanceCache = "";

  private Handler handler;
  /**
   * Set only by the handler on a what == 1 message, so card intents that arrive before the cached
   * commands are confirmed are ignored.
   */
  private boolean nfcReady = false;

  /**
   * The field's name equals the IsoDep class name, so the type here and the factory call in
   * onNewIntent must use the fully qualified name.
   */
  private android.nfc.tech.IsoDep IsoDep;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_readrecord);
    listView = findViewById(R.id.lv_record);
    adapter = new TransactionAdapter();
    listView.setAdapter(adapter);
    startServerCheck();
  }

  @Override
  protected void onNewIntent(Intent intent) {
    super.onNewIntent(intent);
    if(!nfcReady){
      return;
    }
    //条件判断
    if (NfcAdapter.ACTION_NDEF_DISCOVERED.equals(intent.getAction())) {
      // NDEF消息不处理
    } else if (NfcAdapter.ACTION_TECH_DISCOVERED.equals(intent.getAction())) {
      // Connects and reads inside try so that, whatever happens, finally closes the progress
      // dialog opened by readRecords and releases the tag connection.
      IsoDep = android.nfc.tech.IsoDep.get(((Tag) intent.getParcelableExtra(NfcAdapter.EXTRA_TAG)));
      try {
        IsoDep.connect();
        readRecords();
      } catch (IOException e) {
        e.printStackTrace();
      }finally {
        try {
          dismissProgressDialog();
          IsoDep.close();
        } catch (IOException e) {
          e.printStackTrace();
        }
      }
    } else if (NfcAdapter.ACTION_TAG_DISCOVERED.equals(intent.getAction())) {
      Toast.makeText(this, "TAG", Toast.LENGTH_LONG).show();
    }
  }

  private void readRecords() {
    if(!nfcReady){
      return;
    }
    // Commands are reloaded on every tap, so a set refreshed by fetchApdus after startup is picked
    // up without restarting the activity.
    loadApdusFromPrefs();//有配置文件可读的话读配置文件
    showProgressDialog(ReadRecordActivity.this, "正在读卡，请不要把卡拿开。。。");
    try {
      IsoDep.transceive(HexUtil.hexToBytes(cardSelect0105));
      //读卡
      byte[] readCard = IsoDep.transceive(HexUtil.hexToBytes(cardRead));
      String readResult = HexUtil.bytesToHex(readCard);
      Log.e("YC", readResult);

      // A reply needs at least 33 hex digits to cover both substrings below and must end in the
      // status word "9000".
      if (!TextUtils.isEmpty(readResult) && readResult.length() >= 33 && readResult.endsWith("9000")) {
        cityCode = readResult.substring(0, 8);
        cardType = readResult.substring(29, 33);
        Log.e("YC", "citycode=" + cityCode);
        Log.e("YC", "cardtype=" + cardType);
        //核对城市码，判断是否符合
        if (cityCode.equals("01294950")) {
          recordBase = "";
          if (cardType.equals("0215")) {
            IsoDep.transceive(HexUtil.hexToBytes(cardSelect1002));
            recordBase = cardRecode1002;
          } else {
            if (cardType.equals("0225")) {
              IsoDep.transceive(HexUtil.hexToBytes(cardSelect1003));
              recordBase = cardRecode1003;
            }
          }
          transactionModes.clear();
          transactionAmounts.clear();
          transactionTimes.clear();
          // At most ten records are read, and the loop stops at the first reply that is too short
          // or lacks "9000", so the list holds only the leading valid records.
          for (int i = 0; i < 10 && recordBase.length() >= 4; i++) {
            // For i = 9 the index is "0a", so the command becomes the first four hex digits of
            // recordBase, then "0a", then its last four.
            String index = "0" + Integer.toHexString(i + 1);
            String rrecode = recordBase.substring(0, 4) + index + recordBase.substring(recordBase.length() - 4, recordBase.length());
            String rrecode_result = HexUtil.bytesToHex(IsoDep.transceive(HexUtil.hexToBytes(rrecode)));
            // 46 digits are needed because the timestamp ends at offset 46.
            if (rrecode_result != null && rrecode_result.length() >= 46 && rrecode_result.endsWith("9000")) {
              Log.e("YC", i + "rrecode=" + rrecode_result);
              // Eight hex digits hold the amount in hundredths; for example "000003E8" is 1000,
              // which the division below turns into "10".
              BigInteger amountSix = new BigInteger(rrecode_result.substring(10, 18), 16); //交易金额
              String amountNormal = new BigDecimal(amountSix).divide(new BigDecimal("100")).toString();
              transactionAmounts.add(amountNormal);
              if (rrecode_result.substring(18, 20).equals("02")) {//交易类型
                transactionModes.add("充值");
              } else if (rrecode_result.substring(18, 20).equals("06")||rrecode_result.substring(18, 20).equals("09")) {
                transactionModes.add("消费");
              } else {
                transactionModes.add("");
              }
              // Digits 32 to 46 are read as yyyyMMddHHmmss; if parsing fails, the time shown is an
              // empty string, while the amount and mode are still added, which keeps the three
              // lists the same length.
              SimpleDateFormat df = new SimpleDateFormat("yyyyMMddHHmmss");//设置日期格式
              Date date = null;
              try {
                date = df.parse(rrecode_result.substring(32, 46));
              } catch (ParseException e1) {
                e1.printStackTrace();
              }

              SimpleDateFormat df0 = new SimpleDateFormat("yyyy年MM月dd日HH时mm分ss秒");//设置日期格式
              String transactionTime = date != null ? df0.format(date) : "";
              transactionTimes.add(transactionTime);
            } else {
              break;
            }
          }
          adapter.notifyDataSetChanged();
        } else {
          ToastUtil.show(ReadRecordActivity.this, "此卡片非支持卡片");
        }
      } else if (readResult == null || !readResult.endsWith("9000")) {
        ToastUtil.show(ReadRecordActivity.this, "此卡片非支持卡片");
      } else {
        ToastUtil.show(ReadRecordActivity.this, "读取数据失败请再次贴卡");
      }

    } catch (IOException e) {
      e.printStackTrace();
    }
  }

  @Override
  protected void onStart() {
    super.onStart();
  }

  private void startServerCheck() {
    showProgressDialog(ReadRecordActivity.this, "请稍等。。。");
    try {
      //与服务器端通讯获得APDU指令
      handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
          super.handleMessage(msg);
          dismissProgressDialog();
          switch (msg.what) {
            case 1:
              nfcReady = true;
              break;
            case 2:
              // There is no break here, so control falls into default, which only exits the
              // switch.
              ToastUtil.show(ReadRecordActivity.this, "网络未连接或服务器异常！");
            default:
              break;
          }
        }
      };

      new Thread(new Runnable() {
        @Override
        public void run() {
          // The || short-circuits, so with no cache the network version check is skipped and a
          // full fetch runs directly.
          if(!hasCachedApdus()||!checkApduVersion()){//如果没有SP文件或者过期了才重新拿
            if(!fetchApdus()){//向服务器重新请求APDU指令
              Message msg = new Message();
              msg.what = 2;
              handler.sendMessage(msg);
              return;
            }
          }
          Message msg = new Message();
          msg.what = 1;
          handler.sendMessage(msg);
        }
      }).start();
    } catch (Exception e) {
      ToastUtil.show(ReadRecordActivity.this, "服务器维护，无法操作");
    }

  }


  @Override
  protected void onResume() {
    super.onResume();
    Intent intent = new Intent(this, ReadRecordActivity.class);
    // FLAG_CANCEL_CURRENT replaces any earlier PendingIntent with the same request code, so each
    // resume registers a fresh one that relaunches this activity.
    PendingIntent pendingIntent = PendingIntent.getActivity(this, android.R.attr.id, intent, PendingIntent.FLAG_CANCEL_CURRENT);
    enableForegroundDispatch(pendingIntent);// 为了保证首先响应的是本应用
  }

  @Override
  protected void onPause() {
    super.onPause();
    // Pairs with enableForegroundDispatch in onResume so dispatch is held only while the activity
    // is in the foreground.
    disableForegroundDispatch();
  }

  //从SP文件获取APDU
  public void loadApdusFromPrefs() {
    // The keys match those written by fetchApdus; cardcz and cardinitcz are not loaded here,
    // although hasCachedApdus requires them.
    cardSelect0105 = getSharedPreferences("APDU", MODE_PRIVATE).getString("cardselect0105", "");
    cardSelect1002 = getSharedPreferences("APDU", MODE_PRIVATE).getString("cardselect1002", "");
    cardSelect1003 = getSharedPreferences("APDU", MODE_PRIVATE).getString("cardselect1003", "");
    cardRecode1002= getSharedPreferences("APDU", MODE_PRIVATE).getString("cardrecode1002", "");
    cardRecode1003= getSharedPreferences("APDU", MODE_PRIVATE).getString("cardrecode1003", "");
    cardPin = getSharedPreferences("APDU", MODE_PRIVATE).getString("cardpin", "");
    cardRead = getSharedPreferences("APDU", MODE_PRIVATE).getString("cardread", "");
    readBalance = getSharedPreferences("APDU", MODE_PRIVATE).getString("readbalance", "");

  }

  //向服务器检测APDU版本是否一致
  private boolean checkApduVersion() {

    // Sends a fixed message head, with the current send date and time, and an APDU version of
    // "01". The signature covers only the JSON wrapper {"content": ...} around the serialized
    // content. The method returns true only when the reply parses and its retCode equals "00".
    final String Url_sub = "http://203.0.113.10:9067/mobile/Kfop.do?";

    final CheckAPDUVeisionBean data = new CheckAPDUVeisionBean();
    CheckAPDUVeisionBean.ContentBean contentBean = new CheckAPDUVeisionBean.ContentBean();
    CheckAPDUVeisionBean.MsgHeadBean msgHeadBean = new CheckAPDUVeisionBean.MsgHeadBean();
    CheckAPDUVeisionBean.SignDataBean signDataBean = new CheckAPDUVeisionBean.SignDataBean();

    msgHeadBean.setVersionId("01");
    msgHeadBean.setIMEI("000000000000000");
    msgHeadBean.setMsgType("443000016010");
    msgHeadBean.setReceiverId("00000000000");
    msgHeadBean.setReserve("");
    msgHeadBean.setSessionId("A201706301109C123456789012345678");
    msgHeadBean.setSendDate(getSendDate());
    msgHeadBean.setSenderId("03795250");
    msgHeadBean.setSendTime(getSendTime());
    msgHeadBean.setTerminalType("01");
    data.setMsgHead(msgHeadBean);
    //apdu版本号
    contentBean.setApduVer("01");
    data.setContent(contentBean);
    String source = "{" +"\"content\"" + ":" + new Gson().toJson(contentBean) + "}";
    byte[] hash = digest(source.getBytes());
    String resultcipher = ByteEncoder.encode(hash);//对接口报文签名值进行安全编码
    String sign = SignUtil.sign(resultcipher , KeyProvider.getKey());
    signDataBean.setSignCipher(sign);
    data.setSignData(signDataBean);
    String returnapdu = HttpClient.post(Url_sub, new Gson().toJson(data));
    Log.e("YC", "获取apdu检测=" + returnapdu);
    Gson gson = new Gson();
    GetCheckAPDUVeisonBean response;
    boolean isPackage = false;
    try {
      response = gson.fromJson(returnapdu, GetCheckAPDUVeisonBean.class);
      // A null reply, a reply that fails to parse or a missing content makes this line throw; the
      // catch below then leaves isPackage false, which triggers a full fetch.
      isPackage = response.getContent().getRetCode().equals("00");
      if (isPackage) {
        Log.e("YC", "版本号相同");
      }
    } catch (Exception e) {
      // 解析失败时视为版本不一致
    }
    return isPackage;


  }

  //构造申请APDU指令的请求报文
  private String buildApplyRequest(String ywlx, String gn, String bs){
    ApplyForAPDU data = new ApplyForAPDU();
    ApplyForAPDU.ContentBean contentBean = new ApplyForAPDU.ContentBean();
    ApplyForAPDU.MsgHeadBean msgHeadBean = new ApplyForAPDU.MsgHeadBean();
    ApplyForAPDU.SignDataBean signDataBean = new ApplyForAPDU.SignDataBean();
    msgHeadBean.setSendDate(getSendDate());//当前日期
    msgHeadBean.setSendTime(getSendTime());//当前时间
    data.setMsgHead(msgHeadBean);
    contentBean.setID(bs);
    contentBean.setLx(ywlx);
    contentBean.setType(gn);
    data.setContent(contentBean);
    String source = "{" + "\"content\"" + ":" + new Gson().toJson(contentBean) + "}";
    byte[] hash = digest(source.getBytes());
    String resultcipher = ByteEncoder.encode(hash);
    String sign = SignUtil.sign(resultcipher, KeyProvider.getKey());
    signDataBean.setSignCipher(sign);
    data.setSignData(signDataBean);
    return new Gson().toJson(data);
  }


  private String parseApdu(String jsonString){
    GetApplyForAPDU response;
    Gson gson = new Gson();
    response = gson.fromJson(jsonString, GetApplyForAPDU.class);
    if (response == null || response.getContent() == null) {
      // Raising JsonSyntaxException lets fetchApdus handle a missing content the same way it
      // handles malformed JSON.
      throw new JsonSyntaxException("content");
    }
    return response.getContent().getApdu();
  }
  //重新获取APDU指令
  private boolean fetchApdus() {
    // Ten requests are posted one after another on the calling background thread, and each one
    // blocks until HttpClient.post returns.
    String Url_Sub = "http://203.0.113.10:9067/mobile/Kfop.do?";
    String reverseSelect0105 = HttpClient.post(Url_Sub, buildApplyRequest("cz", "select", "0105"));
    String reverseSelect1002 = HttpClient.post(Url_Sub, buildApplyRequest("cz", "select", "1002"));
    String reverseSelect1003 = HttpClient.post(Url_Sub, buildApplyRequest("cz", "select", "1003"));

    String reverseRecode1002 = HttpClient.post(Url_Sub, buildApplyRequest("cz", "recode", "1002"));
    String reverseRecode1003 = HttpClient.post(Url_Sub, buildApplyRequest("cz", "recode", "1003"));

    String reversePin = HttpClient.post(Url_Sub, buildApplyRequest("cz", "pin", "3F01"));
    String reverseRead = HttpClient.post(Url_Sub, buildApplyRequest("cz", "read", "3F01"));
    String reverseCz = HttpClient.post(Url_Sub, buildApplyRequest("cz", "cz", "3F01"));
    String reverseInitCz = HttpClient.post(Url_Sub, buildApplyRequest("cz", "initcz", "3F01"));

    String reverseBalanceRead = HttpClient.post(Url_Sub, buildApplyRequest("balance", "read", "3F01"));

    boolean isSuccess = false;
    if(TextUtils.isEmpty(reverseSelect0105)||
            TextUtils.isEmpty( reverseSelect1002)||TextUtils.isEmpty(reverseSelect1003)||
            TextUtils.isEmpty(reverseCz)||TextUtils.isEmpty(reverseInitCz)||
            TextUtils.isEmpty(reversePin)||TextUtils.isEmpty(reverseRead)||
            TextUtils.isEmpty(reverseBalanceRead)
            ){
      return false;
    }
    // All replies are parsed before the editor is created, so a single failure returns false and
    // leaves the previous cache untouched instead of storing only part of a set.
    try{
      String apduSelect0105 = parseApdu(reverseSelect0105);
      String apduSelect1002 = parseApdu(reverseSelect1002);
      String apduSelect1003 = parseApdu(reverseSelect1003);

      String apduRecode1002 = parseApdu(reverseRecode1002);
      String apduRecode1003 = parseApdu(reverseRecode1003);

      String apduPin = parseApdu(reversePin);
      String apduRead = parseApdu(reverseRead);
      String apduCz = parseApdu(reverseCz);
      String apduInitCz = parseApdu(reverseInitCz);
      String apduBalanceRead = parseApdu(reverseBalanceRead);
      SharedPreferences.Editor editor = getSharedPreferences("APDU", MODE_PRIVATE).edit();
      editor.putString("cardselect0105", apduSelect0105);
      editor.putString("cardselect1002", apduSelect1002);
      editor.putString("cardselect1003", apduSelect1003);

      editor.putString("cardrecode1002", apduRecode1002);
      editor.putString("cardrecode1003", apduRecode1003);

      editor.putString("cardpin", apduPin);
      editor.putString("cardread", apduRead);
      editor.putString("cardcz", apduCz);
      editor.putString("cardinitcz", apduInitCz);

      editor.putString("readbalance", apduBalanceRead);

      // commit writes synchronously, so the commands are stored before success is reported to the
      // handler.
      editor.commit();
      Log.e("YC", apduSelect0105 + " " + apduPin + " " + apduRead + " " + apduCz + " " + apduInitCz + " " + apduSelect1002 + " " + apduSelect1003+" " +apduBalanceRead);
      isSuccess = true;
    }catch(JsonSyntaxException e){
      //无法将APDU进行缓存
      runOnUiThread(new Runnable(){
        @Override
        public void run(){

        }
      });
    }
    return isSuccess;
  }

  // 检查本地是否已缓存APDU指令
  private boolean hasCachedApdus() {
    SharedPreferences sp = getSharedPreferences("APDU", MODE_PRIVATE);
    String apduSelect1002 = sp.getString("cardselect1002", "");
    String apduSelect0105 = sp.getString("cardselect0105", "");
    String apduSelect1003 = sp.getString("cardselect1003", "");
    String apduPin = sp.getString("cardpin", "");
    String apduRead = sp.getString("cardread", "");
    String apduCz = sp.getString("cardcz", "");
    String apduInitCz = sp.getString("cardinitcz", "");

    String apduBalanceRead = sp.getString("readbalance", "");
    String apduRecode1002 = sp.getString("cardrecode1002", "");
    String apduRecode1003 = sp.getString("cardrecode1003", "");

    boolean isYes = false;

    // True only when all ten keys hold non-empty strings; an empty string from a failed earlier
    // parse counts as missing.
    if (!TextUtils.isEmpty(apduSelect1003) &&
            !TextUtils.isEmpty(apduSelect0105) &&
            !TextUtils.isEmpty(apduSelect1002) &&
            !TextUtils.isEmpty(apduPin) &&
            !TextUtils.isEmpty(apduRead) &&
            !TextUtils.isEmpty(apduCz) &&
            !TextUtils.isEmpty(apduInitCz) &&
            !TextUtils.isEmpty(apduRecode1002) &&
            !TextUtils.isEmpty(apduRecode1003) &&

            !TextUtils.isEmpty(apduBalanceRead)) {
      Log.e("YC", "有apdu指令记录");
      isYes = true;
    }
    return isYes;
  }

  /**
   * Three parallel lists that readRecords clears and then appends to together, one entry per
   * record, so a given index refers to the same transaction in each list.
   */
  private ArrayList<String> transactionModes = new ArrayList<String>();
  private ArrayList<String> transactionAmounts = new ArrayList<String>();
  private ArrayList<String> transactionTimes = new ArrayList<String>();
  class TransactionAdapter extends BaseAdapter {

    @Override
    public int getCount() {
      // The row count comes from the modes list alone, which relies on all three lists staying the
      // same length.
      return transactionModes.size();
    }

    @Override
    public Object getItem(int position) {
      return null;
    }

    @Override
    public long getItemId(int position) {
      return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
      // A new row is inflated on every call; convertView is not reused.
      View inflate = View.inflate(ReadRecordActivity.this, R.layout.item_lv_transaction, null);
      TextView tvTransactionMode = (TextView) inflate.findViewById(R.id.tv_transaction_mode);
      TextView tvTransactionAmount = (TextView) inflate.findViewById(R.id.tv_transaction_money);
      TextView tvTransactionTime = (TextView) inflate.findViewById(R.id.tv_transaction_time);
      Log.e("YC", "POSITION=" + position);
      // This guard keeps the rows blank while any list is empty, so no get call runs on an empty
      // list.
      if (transactionModes.size() > 0 && transactionAmounts.size() > 0 && transactionTimes.size() > 0) {
        tvTransactionMode.setText(transactionModes.get(position));
        tvTransactionAmount.setText(transactionAmounts.get(position));
        tvTransactionTime.setText(transactionTimes.get(position));
      }
      return inflate;
    }
  }
}
