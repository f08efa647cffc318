/*
 * Stand-in of the NFC reader: a Robolectric shadow of IsoDep.
 */
package raltenex.yc.com.pingdingshanui.stub;

import android.app.Activity;
import android.content.Intent;
import android.nfc.NfcAdapter;
import android.nfc.Tag;
import android.nfc.tech.IsoDep;

import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowIsoDep;
import org.robolectric.shadows.ShadowNfcAdapter;

import static org.robolectric.Shadows.shadowOf;

import java.io.IOException;
import java.util.Arrays;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Robolectric shadow of IsoDep (stand-in of the NFC reader): transceive() is answered by the
 * stand-in card ({@link PbocCard}) that lies on the reader under the tag's UID; with no card there
 * it fails as a lost tag. Enable it with {@code @Config(shadows = CardIsoDepShadow.class)}.
 * {@link #tap} lays a card on the reader and hands its tag to the screen in foreground dispatch.
 */
@Implements(IsoDep.class)
public class CardIsoDepShadow extends ShadowIsoDep {
    private static final Map<String, PbocCard> ON_READER = new ConcurrentHashMap<>();
    private Tag tag;

    public static void put(PbocCard card) {
        ON_READER.put(Arrays.toString(card.uid()), card);
    }

    /**
     * Lays the card on the reader and delivers its tag as foreground dispatch does: the intent of
     * the PendingIntent that the resumed screen registered, with the TECH_DISCOVERED action and
     * the tag, to the screen's onNewIntent.
     */
    public static void tap(ActivityController<? extends Activity> screen, PbocCard card) {
        put(card);
        ShadowNfcAdapter nfc = shadowOf(NfcAdapter.getDefaultAdapter(screen.get()));
        if (nfc.getEnabledActivity() != screen.get()) {
            throw new AssertionError("the screen is not in NFC foreground dispatch");
        }
        Intent intent = new Intent(shadowOf(nfc.getIntent()).getSavedIntent())
                .setAction(NfcAdapter.ACTION_TECH_DISCOVERED)
                .putExtra(NfcAdapter.EXTRA_TAG, card.tag());
        screen.newIntent(intent);
    }

    public static void remove(PbocCard card) {
        ON_READER.remove(Arrays.toString(card.uid()));
    }

    public static void clear() {
        ON_READER.clear();
    }

    @Override
    @Implementation
    protected void __constructor__(Tag tag) {
        this.tag = tag;
    }

    @Override
    @Implementation
    protected byte[] transceive(byte[] data) throws IOException {
        PbocCard card = ON_READER.get(Arrays.toString(tag.getId()));
        if (card == null) {
            throw new IOException("Tag was lost.");
        }
        return card.process(data);
    }
}
