/*
 * Stand-in of the physical bus card (a PBOC-style purse), for Robolectric tests.
 */
package raltenex.yc.com.pingdingshanui.stub;

import android.nfc.Tag;
import android.nfc.tech.TagTechnology;
import android.os.Bundle;

import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import raltenex.yc.com.pingdingshanui.crypto.HexCodec;

/**
 * Stand-in of the physical bus card (a PBOC-style electronic purse), for Robolectric tests. It
 * answers the APDUs the NFC screens send from the balance and the transaction records it keeps:
 * SELECT (MF 3F00, DF 0105, the application 1002 or 1003 of its card type), READ BINARY of the
 * card file 0015, VERIFY PIN, GET BALANCE, READ RECORD of the record file 0018, INITIALIZE FOR LOAD
 * and CREDIT FOR LOAD. A load adds to its balance and its records.
 *
 * <p>Card file 0015 (30 bytes, hex offsets): issuer id 0..16 (city code 0..8), application type
 * 16..18, version 18..20, serial 20..40 (the card number is its last 16 digits, the card type is
 * digits 5..8 of the number), start and end dates 40..56. Records (23 bytes): sequence 0..4,
 * overdraft 4..10, amount 10..18, type 18..20 (02 load, 06 spend), terminal 20..32, date and time
 * 32..46.
 *
 * <p>MAC1, MAC2 and TAC are stand-in MACs ({@link #mac}) made with a load key that the stand-in
 * platform shares ({@link KfopServer}), not the DES session keys of a real card.
 */
public class PbocCard {
    static final String LOAD_KEY = "5044532D4C4F41442D4B4559";
    private static final String OK = "9000";

    private final byte[] uid;
    private final String cityCode;
    private final String cardNo;
    private final String pin = "123456";
    private int balance;
    private int onlineSeq;
    private final List<String> records = new ArrayList<>();   // newest first

    private String selected = "";
    private boolean pinVerified;
    private String pendingLoad;      // amount(8) terminal(12) random(8) of an initialized load

    /** @param cardType 0215 (application 1002), 0225, 0216 or 0212 (application 1003) */
    public PbocCard(String cityCode, String cardType, String serial, int balanceFen) {
        this.cityCode = cityCode;
        this.cardNo = "01294" + cardType + serial;
        this.balance = balanceFen;
        this.uid = HexCodec.fromHex(cardNo.substring(8));
    }

    public String cardNo() {
        return cardNo;
    }

    public synchronized int balance() {
        return balance;
    }

    /** Adds a record of the card's past (newest last of the calls). */
    public synchronized PbocCard record(String type, int amountFen, String dateTime) {
        records.add(0, String.format(Locale.ROOT, "%04X000000%08X%s%s%s", records.size() + 1, amountFen, type,
                "000000000001", dateTime));
        return this;
    }

    /** The tag that the reader sees for this card. */
    public Tag tag() {
        return Tag.createMockTag(uid, new int[] {TagTechnology.ISO_DEP}, new Bundle[] {new Bundle()}, 0L);
    }

    public byte[] uid() {
        return uid;
    }

    public synchronized byte[] process(byte[] command) {
        String apdu = HexCodec.toHex(command).toUpperCase(Locale.ROOT);
        String head = apdu.substring(0, 4);
        String p1p2 = apdu.substring(4, 8);
        String data = apdu.length() > 10 ? apdu.substring(10) : "";
        return HexCodec.fromHex(answer(head, p1p2, data));
    }

    private String answer(String head, String p1p2, String data) {
        switch (head) {
            case "00A4":
                return select(data);
            case "00B0":
                return p1p2.startsWith("95") ? cardFile() + OK : "6A82";
            case "0020":
                pinVerified = data.equals(pin);
                return pinVerified ? OK : "63C2";
            case "805C":
                return inApplication() ? String.format(Locale.ROOT, "%08X", balance) + OK : "6985";
            case "00B2":
                return readRecord(p1p2);
            case "8050":
                return initializeForLoad(data);
            case "8052":
                return creditForLoad(data);
            default:
                return "6D00";
        }
    }

    private String select(String data) {
        String fid = data.length() >= 4 ? data.substring(0, 4) : "";
        if (fid.equals("3F00") || fid.equals("0105") || fid.equals(application())) {
            selected = fid;
            pinVerified = false;
            pendingLoad = null;
            return OK;
        }
        return "6A82";
    }

    private String application() {
        return cardNo.substring(5, 9).equals("0215") ? "1002" : "1003";
    }

    private boolean inApplication() {
        return selected.equals(application());
    }

    private String cardFile() {
        return cityCode + "00000000" + "0201" + "0000" + cardNo + "20170101" + "20371231" + "0000";
    }

    private String readRecord(String p1p2) {
        int number = Integer.parseInt(p1p2.substring(0, 2), 16);
        if (!inApplication() || !p1p2.endsWith("C4")) {
            return "6985";
        }
        return number >= 1 && number <= records.size() ? records.get(number - 1) + OK : "6A83";
    }

    private String initializeForLoad(String data) {
        if (!inApplication()) {
            return "6985";
        }
        if (!pinVerified) {
            return "6982";
        }
        String amount = data.substring(2, 10);
        String terminal = data.substring(10, 22);
        String random = String.format(Locale.ROOT, "%08X", (int) (Math.random() * Integer.MAX_VALUE));
        pendingLoad = amount + terminal + random;
        String balanceHex = String.format(Locale.ROOT, "%08X", balance);
        String seq = String.format(Locale.ROOT, "%04X", onlineSeq);
        return balanceHex + seq + "01" + "00" + random + mac(balanceHex, amount, "02", terminal) + OK;
    }

    private String creditForLoad(String data) {
        if (pendingLoad == null) {
            return "6985";
        }
        String amount = pendingLoad.substring(0, 8);
        String terminal = pendingLoad.substring(8, 20);
        String random = pendingLoad.substring(20);
        String dateTime = data.substring(0, 14);
        String expected = mac2(random, String.format(Locale.ROOT, "%04X", onlineSeq), amount, terminal, dateTime);
        pendingLoad = null;
        if (!expected.equals(data.substring(14, 22))) {
            return "9302";
        }
        int value = Integer.parseInt(amount, 16);
        balance += value;
        onlineSeq++;
        records.add(0, String.format(Locale.ROOT, "%04X000000%08X02%s%s", onlineSeq, value, terminal, dateTime));
        return tac(String.format(Locale.ROOT, "%08X", balance), amount, terminal, dateTime) + OK;
    }

    /** MAC2 of a load, as the platform makes it for the card. */
    static String mac2(String random, String onlineSeq, String amount, String terminal, String dateTime) {
        return mac(random, onlineSeq, amount, "02", terminal, dateTime);
    }

    /** TAC of a load, as the card gives it after the credit and the platform checks it in the confirmation. */
    static String tac(String newBalance, String amount, String terminal, String dateTime) {
        return mac(newBalance, amount, terminal, dateTime);
    }

    /** Stand-in MAC: the first 4 bytes of SHA-1 over the load key and the parts. */
    static String mac(String... parts) {
        try {
            MessageDigest sha1 = MessageDigest.getInstance("SHA-1");
            sha1.update(LOAD_KEY.getBytes("US-ASCII"));
            for (String part : parts) {
                sha1.update(part.toUpperCase(Locale.ROOT).getBytes("US-ASCII"));
            }
            return HexCodec.toHex(sha1.digest()).substring(0, 8).toUpperCase(Locale.ROOT);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
