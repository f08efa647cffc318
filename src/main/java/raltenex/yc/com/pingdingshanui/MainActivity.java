/*
 * Keeps this activity first in line for NFC-A tag discovery while it is in the foreground.
 * onResume registers foreground dispatch with a PendingIntent that reopens this same activity, and
 * onPause unregisters it, so the two calls must stay paired across the lifecycle. createTextRecord
 * builds a well-known text NDEF record from a string and a locale.
 */
package raltenex.yc.com.pingdingshanui;

import android.app.PendingIntent;
import android.content.Intent;
import android.content.IntentFilter;
import android.nfc.NdefMessage;
import android.nfc.NdefRecord;
import android.nfc.NfcAdapter;
import android.nfc.tech.NfcA;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import java.nio.charset.Charset;
import java.util.Locale;

public class MainActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // getDefaultAdapter returns null on devices without NFC, which is why enabling is skipped
        // when it is null.
        final NfcAdapter mAdapter = NfcAdapter.getDefaultAdapter(this);
        Intent intent = new Intent(this, MainActivity.class);
        // FLAG_CANCEL_CURRENT drops any existing matching PendingIntent before this one is
        // created.
        PendingIntent mPendingIntent = PendingIntent.getActivity(this, android.R.attr.id, intent, PendingIntent.FLAG_CANCEL_CURRENT);
        NdefMessage msg = new NdefMessage(new NdefRecord[]{createTextRecord("", Locale.ENGLISH, true) });
        IntentFilter technologidiscovered = new IntentFilter(NfcAdapter.ACTION_TECH_DISCOVERED);
        String[][] mTechLists = new String[][]{new String[]{NfcA.class.getName()}};
        //这里Intent, PendingIntent, IntentFilter[], String[][]四个参数，这些是在foreground模式下需要的.所以就只将它们封装起来.
        if(mAdapter != null)
            mAdapter.enableForegroundDispatch(this, mPendingIntent,new IntentFilter[] { technologidiscovered }, mTechLists);
    }

    @Override
    protected void onPause() {
        super.onPause();
        NfcAdapter mAdapter = NfcAdapter.getDefaultAdapter(this);
        if(mAdapter != null)
            mAdapter.disableForegroundDispatch(this);
    }

    //根据文本和语言创建文本类型的NdefRecord
    private NdefRecord createTextRecord(String text, Locale locale, boolean encodeInUtf8) {
        // 以下涉及byte的,都是根据Char Encoding的不同而不同的.
        final byte[] langBytes = locale.getLanguage().getBytes(Charset.forName("US-ASCII"));
        final Charset utfEncoding = encodeInUtf8 ? Charset.forName("UTF-8") : Charset.forName("UTF-16");
        final byte[] textBytes = text.getBytes(utfEncoding);
        final int utfBit = encodeInUtf8 ? 0 : (1 << 7);
        // Bit 7 flags UTF-16 and the low bits hold the language code length; Locale.ENGLISH gives
        // "en", so in UTF-8 the status is 0 + 2 = 2.
        final char status = (char) (utfBit + langBytes.length);
        // The payload is one status byte, then the language code, then the text: "en" with a
        // 5-byte text needs 1 + 2 + 5 = 8 bytes.
        final byte[] data = new byte[1 + langBytes.length + textBytes.length];
        data[0] = (byte) status;
        //将文字的语言码和内容的byte[]写入data.
        System.arraycopy(langBytes, 0, data, 1, langBytes.length);
        System.arraycopy(textBytes, 0, data, 1 + langBytes.length, textBytes.length);
        //创建Record.
        final NdefRecord record = new NdefRecord(NdefRecord.TNF_WELL_KNOWN, NdefRecord.RTD_TEXT, new byte[0], data);
        return record;
    }
}
