/*
 * Base activity offering stateless helpers for timestamps, encoding, NFC foreground dispatch and
 * connectivity checks, plus one piece of shared state, progressDialog. showProgressDialog writes
 * that field and dismissProgressDialog clears it. md5 feeds its digest through bytesToHex, so both
 * share the same lowercase hex format. The two NFC dispatch helpers must be used as a pair while
 * the subclass is in the foreground.
 */
package raltenex.yc.com.pingdingshanui;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.nfc.NdefMessage;
import android.nfc.NdefRecord;
import android.nfc.NfcAdapter;
import android.nfc.tech.NfcA;

import java.io.UnsupportedEncodingException;
import java.nio.charset.Charset;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class ParentActivity extends Activity {
    /**
     * Only the most recently shown dialog is kept; showing another overwrites the reference
     * without dismissing the earlier one.
     */
    protected ProgressDialog progressDialog;

    protected String getCurrentDate() {
        Date date = new Date();
        // Uses the default time zone and yields eight digits: year, then month, then day.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd");
        String s = sdf.format(date);
        return s;
    }

    protected String getCurrentTime() {
        Date date = new Date();
        // HH is the 24-hour clock, so the result is always six digits; for example, 14:05:09
        // becomes "140509".
        SimpleDateFormat sdf = new SimpleDateFormat("HHmmss");
        String s = sdf.format(date);
        return s;
    }

    /**
     * Returns null, not an empty string, for null or zero-length input.
     */
    public static String bytesToHex(byte[] bytes) {
        String result = null;
        if (bytes != null && bytes.length > 0) {

            StringBuilder sb = new StringBuilder("");
            for (int i = 0; i < bytes.length; i++) {
                // Masking with 0xFF turns a negative byte into 0-255, so -1 becomes "ff" instead
                // of a sign-extended value.
                int value = bytes[i] & 0xFF;
                String hexString = Integer.toHexString(value);
                // Values below 16 give a single hex digit and get a leading zero, so 10 becomes
                // "0a".
                if (hexString.length() < 2) {
                    sb.append(0);
                }
                sb.append(hexString);
            }
            result = sb.toString();
        }
        return result;
    }

    //随机3位数
    protected String getRandomThreeDigits() {
        // Math.random() is always below 1, so the value ranges from 0 to 999.
        int random = (int) (Math.random() * 1000);
        String str;
        // Left-pads to three characters: 7 gives "007" and 42 gives "042".
        if (random < 10) {
            str = "00" + random;
        } else if (random < 100) {
            str = "0" + random;
        } else {
            str = random + "";
        }
        return str;
    }

    protected static String md5(String value) {
        String smd5;
        try {
            MessageDigest e = MessageDigest.getInstance("MD5");
            // An MD5 digest is 16 bytes, so the result is 32 lowercase hex characters. Null is
            // returned if hashing or UTF-8 encoding is unavailable.
            byte[] digest = e.digest(value.getBytes("UTF-8"));
             smd5 = bytesToHex(digest);
        } catch (NoSuchAlgorithmException e1) {
            e1.printStackTrace();
            smd5 = null;
        } catch (UnsupportedEncodingException e1) {
            e1.printStackTrace();
            smd5 = null;
        }
        return smd5;
    }


    /**
     * The caller supplies the PendingIntent that receives discovered NfcA tags. Nothing happens on
     * a device with no NFC adapter.
     */
    protected void enableForegroundDispatch(PendingIntent pendingIntent) {
        final NfcAdapter mAdapter = NfcAdapter.getDefaultAdapter(this);

        NdefMessage msg = new NdefMessage(new NdefRecord[]{createTextRecord("", Locale.ENGLISH, true) });
        IntentFilter technologidiscovered = new IntentFilter(NfcAdapter.ACTION_TECH_DISCOVERED);
        String[][] mTechLists = new String[][]{new String[]{NfcA.class.getName()}};
        //这里Intent, PendingIntent, IntentFilter[], String[][]四个参数，这些是在foreground模式下需要的.所以就只将它们封装起来.
        if(mAdapter != null)
            mAdapter.enableForegroundDispatch(this, pendingIntent,new IntentFilter[] { technologidiscovered }, mTechLists);

    }

    protected void disableForegroundDispatch() {
        NfcAdapter mAdapter = NfcAdapter.getDefaultAdapter(this);
        if(mAdapter != null)
            mAdapter.disableForegroundDispatch(this);
    }

    //根据文本和语言创建文本类型的NdefRecord
    protected NdefRecord createTextRecord(String text, Locale locale, boolean encodeInUtf8) {
        // 以下涉及byte的,都是根据Char Encoding的不同而不同的.
        final byte[] langBytes = locale.getLanguage().getBytes(Charset.forName("US-ASCII"));
        final Charset utfEncoding = encodeInUtf8 ? Charset.forName("UTF-8") : Charset.forName("UTF-16");
        final byte[] textBytes = text.getBytes(utfEncoding);
        final int utfBit = encodeInUtf8 ? 0 : (1 << 7);
        // Bit 7 flags UTF-16 and the low bits hold the language code length, so "en" in UTF-8
        // gives a status of 2.
        final char status = (char) (utfBit + langBytes.length);
        // The array holds one status byte, the language code, then the text: "en" with a 5-byte
        // text needs 8 bytes.
        final byte[] data = new byte[1 + langBytes.length + textBytes.length];
        data[0] = (byte) status;
        //将文字的语言码和内容的byte[]写入data.
        System.arraycopy(langBytes, 0, data, 1, langBytes.length);
        System.arraycopy(textBytes, 0, data, 1 + langBytes.length, textBytes.length);
        //创建Record.
        final NdefRecord record = new NdefRecord(NdefRecord.TNF_WELL_KNOWN, NdefRecord.RTD_TEXT, new byte[0], data);
        return record;
    }

    protected void showProgressDialog(Activity activity, String message) {
        progressDialog = new ProgressDialog(activity);
        // Neither a back press nor an outside touch closes the dialog; dismissProgressDialog is
        // the way to remove it.
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.setMessage(message);
        progressDialog.setCancelable(false);
        progressDialog.show();
    }

    protected void dismissProgressDialog() {
        // The field is cleared only when the dialog is still showing; a hidden dialog stays
        // referenced.
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
            progressDialog = null;
        }
    }


    public static boolean isNetworkConnected(Context context) {
        // 获取手机所有连接管理对象（包括对wi-fi,net等连接的管理）
        ConnectivityManager cm = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        if (cm != null) {
            // 获取网络连接管理的对象
            NetworkInfo[] info = cm.getAllNetworkInfo();
            if (info != null) {
                for (int i = 0; i < info.length; i++) {
                    // Returns true as soon as any network reports CONNECTED. Returns false when
                    // none does, or when the service or the list is null.
                    if (info[i].getState() == NetworkInfo.State.CONNECTED) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    /**
     * 方法描述：判断服务是否开启
     *
     * @param mContext
     * @param className 服务的类名
     * @return
     */
    public boolean isServiceRunning(Context mContext, String className) {
        boolean isRunning = false;
        ActivityManager activityManager = (ActivityManager) mContext.getSystemService(Context.ACTIVITY_SERVICE);
        // Scans at most 150 running services and compares full class names exactly.
        List<ActivityManager.RunningServiceInfo> serviceList = activityManager.getRunningServices(150);
        if (serviceList.size() <= 0) {
            return false;
        }
        for (int i = 0; i < serviceList.size(); i++) {
            if (serviceList.get(i).service.getClassName().equals(className) == true) {
                isRunning = true;
                break;
            }
        }
        return isRunning;
    }
}
