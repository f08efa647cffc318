/*
 * Stand-in of the card OS libCardLibrary (not in the first commit): Robolectric shadows of its
 * native methods.
 */
package com.evmetix.library.stub;

import android.os.SystemClock;

import com.evmetix.library.CardPackage;
import com.evmetix.library.CloudCard;
import com.evmetix.library.Runtime;
import com.evmetix.library.utils.DesUtils;
import com.evmetix.library.utils.HexUtils;
import com.evmetix.library.utils.MacUtils;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.io.ByteArrayOutputStream;
import java.lang.reflect.Field;
import java.nio.ByteBuffer;
import java.security.SecureRandom;
import java.util.Arrays;

/**
 * Stand-in of the card OS libCardLibrary (not in the first commit, served by no registry): Robolectric
 * shadows of the native methods of CardManage, CardPackage and Runtime, plus an empty shadow of
 * CloudCard so that it is instrumented (Robolectric makes its System.loadLibrary a no-op). Enable
 * them with the robolectric.properties line
 * {@code shadows=com.evmetix.library.stub.CardOs$ShadowCloudCard,com.evmetix.library.stub.CardOs$ShadowCardManage,com.evmetix.library.stub.CardOs$ShadowCardPackage,com.evmetix.library.stub.CardOs$ShadowRuntime}.
 *
 * <p>The card image (downloaded from the SDK server, 3DES-ECB under the random key of the
 * download): card id 8 bytes BCD | balance 4 bytes (fen) | purchase key 16 | auth token 20 ASCII.
 * query answers id | balance | token, getCardinfo id | balance. Purchases (SELECT, 80 50
 * INITIALIZE FOR PURCHASE, 80 54 DEBIT) lower the balance and add a 20-byte history record:
 * ATC 2 | amount 4 | type 06 | terminal 6 | date 4 | time 3 (BCD).
 */
public final class CardOs {
    public static final int RECORD_LENGTH = 20;
    private static byte[] image;
    private static final ByteArrayOutputStream history = new ByteArrayOutputStream();
    private static int atc;
    private static boolean selected;
    private static byte[] pending; // amount 4 | terminal 6 of the last INITIALIZE FOR PURCHASE

    private CardOs() {
    }

    /**
     * A fresh phone: empty card OS, no CloudCard singletons, and the wall clock at the real time
     * (Robolectric's starts near 0, and Runtime refuses APDUs within 1.5 s of time 0).
     */
    public static synchronized void reset() throws Exception {
        SystemClock.setCurrentTimeMillis(System.currentTimeMillis());
        image = null;
        history.reset();
        atc = 0;
        selected = false;
        pending = null;
        for (String name : new String[]{"mCloudCard", "mRuntime", "mCardManage", "mQrCode", "mQrStrCode"}) {
            Field field = CloudCard.class.getDeclaredField(name);
            field.setAccessible(true);
            field.set(null, null);
        }
    }

    static synchronized int load(byte[] data, byte[] key) {
        try {
            byte[] plain = key == null ? data : DesUtils.decryptBy3DesEcb(data, key);
            if (plain.length != 48)
                return 239;
            image = plain;
            history.reset();
            return 0;
        } catch (Exception e) {
            return 239;
        }
    }

    static synchronized int state() {
        return image == null ? 224 : 0;
    }

    static synchronized byte[] query(boolean withToken) {
        if (image == null)
            return null;
        byte[] out = Arrays.copyOf(image, withToken ? 32 : 12);
        if (withToken)
            System.arraycopy(image, 28, out, 12, 20);
        return out;
    }

    private static int balance() {
        return ByteBuffer.wrap(image, 8, 4).getInt();
    }

    private static byte[] sw(int sw) {
        return new byte[]{(byte) (sw >> 8), (byte) sw};
    }

    static synchronized byte[] process(byte[] apdu) {
        String hex = HexUtils.byte2hexString(apdu);
        if (image == null)
            return sw(0x6A82);
        if (hex.startsWith("00A4")) {
            selected = hex.equals("00A4000002ADF1") || hex.startsWith("00A40400085041592E4D463158");
            return sw(selected ? 0x9000 : 0x6A82);
        }
        if (hex.startsWith("8050") && apdu.length >= 16) {
            if (!selected)
                return sw(0x6985);
            if (ByteBuffer.wrap(apdu, 6, 4).getInt() > balance())
                return sw(0x9401);
            pending = Arrays.copyOfRange(apdu, 6, 16);
            byte[] random = new byte[4];
            new SecureRandom().nextBytes(random);
            // balance | offline ATC | overdraft limit | key version | algorithm | random | 9000
            return ByteBuffer.allocate(17).put(image, 8, 4).putShort((short) atc)
                    .put(new byte[]{0, 0, 0, 1, 0}).put(random).putShort((short) 0x9000).array();
        }
        if (hex.startsWith("8054") && apdu.length >= 20) {
            if (pending == null)
                return sw(0x6985);
            ByteBuffer.wrap(image, 8, 4).putInt(balance() - ByteBuffer.wrap(pending, 0, 4).getInt());
            atc++;
            byte[] record = ByteBuffer.allocate(RECORD_LENGTH).putShort((short) atc).put(pending, 0, 4)
                    .put((byte) 0x06).put(pending, 4, 6).put(apdu, 9, 7).array();
            history.write(record, 0, RECORD_LENGTH);
            pending = null;
            // TAC over the record, MAC2 over the terminal's transaction data, with the purchase key
            String key = HexUtils.byte2hexString(Arrays.copyOfRange(image, 12, 28));
            return ByteBuffer.allocate(10)
                    .put(HexUtils.hexString2byte(MacUtils.getMac(HexUtils.byte2hexString(record), key).substring(0, 8)))
                    .put(HexUtils.hexString2byte(MacUtils.getMac(hex.substring(10, 32), key).substring(0, 8)))
                    .putShort((short) 0x9000).array();
        }
        return sw(0x6D00);
    }

    static synchronized void delete() {
        image = null;
        history.reset();
    }

    static synchronized byte[] history() {
        return history.size() == 0 ? null : history.toByteArray();
    }

    static synchronized byte[] processKeyParams(byte[] random) {
        try {
            return image == null ? null : DesUtils.encryptBy3DesEcb(random, Arrays.copyOfRange(image, 12, 28));
        } catch (Exception e) {
            return null;
        }
    }

    @Implements(CloudCard.class)
    public static class ShadowCloudCard {
    }

    @Implements(className = "com.evmetix.library.CardManage")
    public static class ShadowCardManage {
        @Implementation
        protected void setPackageName(byte[] filesPath, byte[] keyPath) {
        }

        @Implementation
        protected int initCos(byte[] device) {
            return state();
        }

        @Implementation
        protected int update(byte[] data) {
            return load(data, null);
        }

        @Implementation
        protected int update(byte[] data, byte[] key) {
            return load(data, key);
        }

        @Implementation
        protected void delete() {
            CardOs.delete();
        }

        @Implementation
        protected int getHistoryCount() {
            byte[] h = history();
            return h == null ? 0 : h.length / RECORD_LENGTH;
        }

        @Implementation
        protected byte[] getCosVer() {
            return new byte[]{0x02, 0x00};
        }

        @Implementation
        protected byte[] getHistory() {
            return history();
        }

        @Implementation
        protected byte[] calProcessKeyParams(byte[] random, byte[] sn) {
            return processKeyParams(random);
        }
    }

    @Implements(CardPackage.class)
    public static class ShadowCardPackage {
        @Implementation
        protected int create(byte[] data) {
            return load(data, null);
        }

        @Implementation
        protected int update(byte[] data) {
            return load(data, null);
        }

        @Implementation
        protected int create(byte[] data, byte[] key, byte[] device) {
            return load(data, key);
        }

        @Implementation
        protected int update(byte[] data, byte[] key, byte[] device) {
            return load(data, key);
        }

        @Implementation
        protected byte[] query(byte[] device) {
            return CardOs.query(true);
        }

        @Implementation
        protected int state(byte[] device) {
            return CardOs.state();
        }

        @Implementation
        protected byte[] getCardinfo(byte[] device) {
            return CardOs.query(false);
        }
    }

    @Implements(Runtime.class)
    public static class ShadowRuntime {
        @Implementation
        protected byte[] process(byte[] input, byte[] device) {
            return CardOs.process(input);
        }
    }
}
