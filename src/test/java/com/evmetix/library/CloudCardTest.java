package com.evmetix.library;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.preference.PreferenceManager;

import com.dalsavel.tsm.pds.dev.AppTestRunner;
import com.dalsavel.tsm.pds.stub.StubServer;
import com.evmetix.library.callback.ApplicationListener;
import com.evmetix.library.callback.CardCallback;
import com.evmetix.library.callback.InitializationCallback;
import com.evmetix.library.callback.PaymentCallback;
import com.evmetix.library.callback.QrcodeCallback;
import com.evmetix.library.callback.QrcodeDataCallback;
import com.evmetix.library.callback.QrcodeOpenCallback;
import com.evmetix.library.model.Card;
import com.evmetix.library.model.Client;
import com.evmetix.library.model.QrCodeData;
import com.evmetix.library.model.TransactionInfo;
import com.evmetix.library.model.TransportationCard;
import com.evmetix.library.model.net.RespQrCodeOpenAccount;
import com.evmetix.library.stub.CardOs;
import com.evmetix.library.stub.CloudCardServer;
import com.evmetix.library.utils.HexUtils;
import com.synenor.metrolpay.stub.MetrolPayServer;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

import java.io.InputStream;
import java.lang.reflect.Field;
import java.security.KeyStore;
import java.security.cert.X509Certificate;
import java.time.Duration;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/** CloudCard as the metro-pay screens call it, against the card OS and SDK server stand-ins. */
@RunWith(AppTestRunner.class)
public class CloudCardTest {
    private static final String CUSTOMER = "C20240001";
    private StubServer server;
    private MetrolPayServer metrol;
    private CloudCard cloud;
    private Client client;

    /** One callback's outcome: a value or a CloudError. */
    static class Result<T> implements CardCallback, QrcodeCallback, QrcodeDataCallback, QrcodeOpenCallback, PaymentCallback {
        final CountDownLatch done = new CountDownLatch(1);
        volatile Object value;
        volatile CloudError error;
        volatile String message;

        void ok(Object v) { value = v; done.countDown(); }
        @Override public void onError(CloudError e, String m) { error = e; message = m; done.countDown(); }
        @Override public void onSuccess(Card card) { ok(card); }
        @Override public void onSuccess(String qrcode) { ok(qrcode); }
        @Override public void onSuccess(QrCodeData data) { ok(data); }
        @Override public void onSuccess(Object result) { ok(result); }
        @Override public void onSuccess(TransactionInfo info) { ok(info); }
        @Override public void onProcess(float progress, String m) { }
        @Override public void onFinished() { }

        Result<T> await() throws InterruptedException {
            assertTrue("no answer", done.await(30, TimeUnit.SECONDS));
            return this;
        }

        @SuppressWarnings("unchecked")
        T get() throws InterruptedException {
            await();
            assertNull(message, error);
            return (T) value;
        }
    }

    @Before
    public void setUp() throws Exception {
        CardOs.reset();
        metrol = new MetrolPayServer();
        server = StubServer.start().route(CloudCardServer.PATH, metrol.sdk);
        client = new Client();
        client.setAppid("898410000000001");
        client.setTerminal("10000001");
        startSdk();
    }

    private void startSdk() {
        cloud = CloudCard.getInstance(RuntimeEnvironment.getApplication(), new ApplicationListener() {
            @Override public void onSuccess() { }
            @Override public void onWarning(int code) { }
            @Override public void onError(CloudError error) { }
            @Override public Client getClient() { return client; }
        });
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private CloudError initialise() throws InterruptedException {
        final Result<Object> result = new Result<>();
        cloud.Initialization(new InitializationCallback() {
            @Override public void onSuccess() { result.ok(Boolean.TRUE); }
            @Override public void onError(CloudError error, String message) { result.onError(error, message); }
            @Override public String getUserUnique() { return CUSTOMER; }
        });
        return result.await().error;
    }

    private static Card busCard() {
        Card card = new Card();
        card.setCardType("0001");
        card.setCardCode("0009");
        return card;
    }

    private Card openCard(String orderNo) throws InterruptedException {
        Result<Card> opened = new Result<>();
        cloud.applyCard(busCard(), opened, orderNo);
        return opened.get();
    }

    /** An opened card with a paid 10 yuan recharge on it. */
    private Card openCardWithTenYuan() throws InterruptedException {
        initialise();
        Card card = openCard("");
        metrol.setPaid("1");
        Result<Card> recharged = new Result<>();
        cloud.rechargeCard(card, "{\"transType\":\"0201\",\"orderNo\":\"1\",\"transAmount\":\"1000\"}", recharged);
        recharged.get();
        return card;
    }

    /** The SDK answers a card callback before it lets the reader in again (Runtime.stopped). */
    private Runtime readerRuntime() throws InterruptedException {
        Runtime runtime = cloud.getRuntime();
        for (int i = 0; i < 300; i++) {
            synchronized (CloudCard.lock) {
                if (!runtime.stopped)
                    return runtime;
            }
            Thread.sleep(10);
        }
        throw new AssertionError("SDK still busy");
    }

    private static byte[] apdu(String hex) {
        return HexUtils.hexString2byte(hex);
    }

    @Test
    public void initialisesUserWithCertificate() throws Exception {
        assertNull(initialise());
        assertEquals("U0000001", ObjectStorage.getUserId(RuntimeEnvironment.getApplication()));
        // the certificate the server issued for the P10 is in the key store
        KeyStore store = KeyStore.getInstance(KeyStore.getDefaultType());
        try (InputStream in = RuntimeEnvironment.getApplication().openFileInput("android.bks")) {
            store.load(in, "11111111".toCharArray());
        }
        X509Certificate cert = (X509Certificate) store.getCertificate("InfosecAlias");
        assertEquals("CN=U0000001,OU=exampleunit,O=CARDCORP", cert.getSubjectX500Principal().getName());
        assertTrue(cert.getIssuerX500Principal().getName().contains("Cloud Card CA"));

        // the SDK reads the stored certificate back; the next start keeps it (a new one has a new key)
        assertTrue(ObjectStorage.getDn(RuntimeEnvironment.getApplication()).contains("CN=U0000001"));
        assertNull(initialise());
        try (InputStream in = RuntimeEnvironment.getApplication().openFileInput("android.bks")) {
            store.load(in, "11111111".toCharArray());
        }
        assertEquals(cert, store.getCertificate("InfosecAlias"));
        // and binding the same client again is answered
        final Result<Object> bound = new Result<>();
        CloudCard.getInstance(RuntimeEnvironment.getApplication(), new ApplicationListener() {
            @Override public void onSuccess() { bound.ok(Boolean.TRUE); }
            @Override public void onWarning(int code) { }
            @Override public void onError(CloudError error) { bound.onError(error, null); }
            @Override public Client getClient() { return client; }
        });
        bound.get();
    }

    @Test
    public void opensCardAndReadsItsBalance() throws Exception {
        initialise();
        Card card = openCard("");
        TransportationCard detail = cloud.getTransportationCard(card);
        assertEquals(card.getId(), detail.getLogicId());
        assertEquals("0.00", detail.getBalance());
        assertEquals(card.getId(), cloud.getDefault(busCard()).getId());
        assertTrue(cloud.getCardState());
        assertTrue(cloud.isHaveCardData());
    }

    @Test
    public void onlyARechargeOfAPaidOrderShowsNewBalanceAndBill() throws Exception {
        initialise();
        Card card = openCard("20240101120000");
        String order = "{\"transType\":\"0201\",\"orderNo\":\"20240101120000\",\"transAmount\":\"1000\"}";
        Result<Card> unpaid = new Result<>();
        cloud.rechargeCard(card, order, unpaid);
        assertEquals("order not paid", unpaid.await().message);
        metrol.setPaid("20240101120000");
        Result<Card> recharged = new Result<>();
        cloud.rechargeCard(card, order, recharged);
        assertEquals("10.00", cloud.getTransportationCard(recharged.get()).getBalance());
        JSONArray bills = new JSONObject(cloud.getOnLineTransactionList(card, 0, 15)).getJSONArray("result_list");
        assertEquals(1, bills.length());
        assertEquals("0201", bills.getJSONObject(0).getString("TRADE_TYPE"));
        assertEquals("1000", bills.getJSONObject(0).getString("TRANS_AMOUNT"));
    }

    @Test
    public void paysTwoYuanAtReaderThenUpdateUploadsTheRecord() throws Exception {
        Card card = openCardWithTenYuan();

        Result<TransactionInfo> paid = new Result<>();
        Runtime runtime = readerRuntime();
        assertEquals("9000", HexUtils.byte2hexString(runtime.process(apdu("00A4000002ADF1"), paid)));
        // INITIALIZE FOR PURCHASE: key 01, 200 fen, terminal 112233445566
        byte[] init = runtime.process(apdu("805001020B01000000C811223344556610"), paid);
        assertEquals("000003E8", HexUtils.byte2hexString(init).substring(0, 8));
        // DEBIT: terminal transaction 00000001, 2024-01-01 08:30:15, MAC1
        byte[] debit = runtime.process(apdu("805401000F00000001202401010830150102030408"), paid);
        assertTrue(HexUtils.byte2hexString(debit).endsWith("9000"));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("2.0", paid.get().getAmount());
        assertEquals("8.00", cloud.getTransportationCard(card).getBalance());
        assertFalse(cloud.getCardState());
        assertEquals(CloudError.ERR_NOT_UPDATE, initialise());

        Result<Card> updated = new Result<>();
        cloud.update(updated);
        assertEquals("8.00", cloud.getTransportationCard(updated.get()).getBalance());
        assertEquals(800, metrol.sdk.balance(CUSTOMER));
        JSONObject bill = new JSONObject(cloud.getOnLineTransactionList(card, 0, 15))
                .getJSONArray("result_list").getJSONObject(0);
        assertEquals("0600", bill.getString("TRADE_TYPE"));
        assertEquals("200", bill.getString("TRANS_AMOUNT"));
        assertEquals("20240101083015", bill.getString("TRADE_DATETIME"));
        assertTrue(cloud.getCardState());
    }

    /** Two yuan paid at a reader, then the card list saved beside the card OS is lost and the SDK starts anew. */
    private void payTwoYuanAndLoseTheSavedCardList() throws Exception {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2)); // a later ride
        Result<TransactionInfo> paid = new Result<>();
        Runtime runtime = readerRuntime();
        runtime.process(apdu("00A4000002ADF1"), paid);
        runtime.process(apdu("805001020B01000000C811223344556610"), paid);
        runtime.process(apdu("805401000F00000001202401010830150102030408"), paid);
        shadowOf(Looper.getMainLooper()).idle();
        paid.get();
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication())
                .edit().remove("CARDMANAGE").commit();
        for (String name : new String[]{"mCloudCard", "mCardManage"}) {
            Field field = CloudCard.class.getDeclaredField(name);
            field.setAccessible(true);
            field.set(null, null);
        }
        startSdk();
    }

    @Test
    public void updateAndCleanUploadTheRecordWhenTheSavedCardListIsLost() throws Exception {
        openCardWithTenYuan();

        payTwoYuanAndLoseTheSavedCardList();
        Result<Card> updated = new Result<>();
        cloud.update(updated);
        assertEquals("0009", updated.get().getCardCode());
        assertEquals(800, metrol.sdk.balance(CUSTOMER));

        payTwoYuanAndLoseTheSavedCardList();
        Result<Object> cleaned = new Result<>();
        cloud.clean(cleaned);
        cleaned.get();
        assertEquals(600, metrol.sdk.balance(CUSTOMER));
    }

    @Test
    public void unknownApduGetsItsErrorStatusWord() throws Exception {
        initialise();
        openCard("");
        Result<TransactionInfo> paid = new Result<>();
        assertEquals("6D00", HexUtils.byte2hexString(readerRuntime().process(apdu("80CA9F7900"), paid)));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(CloudError.ERR_NOT_UPDATE, paid.await().error);
    }

    @Test
    public void openingIsRefusedWithoutUserOrForUnknownCard() throws Exception {
        Result<Card> noUser = new Result<>();
        cloud.applyCard(busCard(), noUser);
        assertEquals(CloudError.ERR_NOT_USERID, noUser.await().error);

        initialise();
        Card metro = busCard();
        metro.setCardCode("0007");
        Result<Card> unknown = new Result<>();
        cloud.applyCard(metro, unknown);
        assertEquals(CloudError.ERR_NOT_CARD, unknown.await().error);
    }

    @Test
    public void openingWithTheServerAwayLetsTheReaderInAgain() throws Exception {
        initialise();
        server.stop();
        Result<Card> away = new Result<>();
        cloud.applyCard(busCard(), away);
        assertEquals(CloudError.ERR_NULL, away.await().error);
        readerRuntime();
    }

    @Test
    public void qrCodeAccountCertificateAndStrings() throws Exception {
        initialise();
        Result<RespQrCodeOpenAccount> opened = new Result<>();
        cloud.applyQrCode(CUSTOMER, "0001", "0009", opened);
        RespQrCodeOpenAccount account = opened.get();

        // the arguments as QrStrCodeManager.getQrcodeData takes them: card code, mobile, uid, customer id
        Result<QrCodeData> data = new Result<>();
        cloud.getQrcodeDate("0009", "13800000000", account.getUid(), CUSTOMER, data);
        assertEquals(account.getUid(), data.get().getUid());
        assertEquals(account.getAccountNo(), data.get().getCardNum());

        Result<String> qr = new Result<>();
        cloud.getQrcodeString("5A000001", "000003E8", "000000", qr);
        assertTrue(qr.get().startsWith("IC"));
        Result<String> online = new Result<>();
        cloud.getOnlineQrcodeStr("0009", "1", "0", "0", online);
        assertNotNull(online.get());
    }
}
