/*
 * Singleton entry point that registers a device user with a remote card service, obtains and
 * imports a client certificate, and then opens, recharges, refreshes and clears a locally stored
 * transit card. Callers first get the instance and bind an ApplicationListener. Initialization
 * then registers the user and fetches the certificate. After that, applyCard, update, rechargeCard
 * and clean post form requests through NetController and hand the downloaded card data to
 * CardManage. Network-bound work is queued on one single-thread executor, so those tasks run one
 * after another in submission order. Identifiers, the auth token and per-card key material live in
 * ObjectStorage and are shared by every flow; QR-code requests are forwarded to two helper
 * managers.
 */
package com.evmetix.library;

import android.content.Context;
import android.text.TextUtils;
import android.util.Base64;

import cn.com.brivotia.mobile.android.InfosecAndroidSecurity;

import com.evmetix.library.callback.ApplicationListener;
import com.evmetix.library.callback.CardCallback;
import com.evmetix.library.callback.CardListCallback;
import com.evmetix.library.callback.InitCosCallback;
import com.evmetix.library.callback.InitializationCallback;
import com.evmetix.library.callback.QrcodeCallback;
import com.evmetix.library.callback.QrcodeDataCallback;
import com.evmetix.library.callback.QrcodeOpenCallback;
import com.evmetix.library.model.Card;
import com.evmetix.library.model.CardInfo;
import com.evmetix.library.model.QrCodeData;
import com.evmetix.library.model.State;
import com.evmetix.library.model.TransportationCard;
import com.evmetix.library.model.net.JsonRequestModel;
import com.evmetix.library.model.net.JsonResponseModel;
import com.evmetix.library.model.net.ReqCloudCardRsaKey;
import com.evmetix.library.model.net.ReqQrcodeOpenAccount;
import com.evmetix.library.model.net.RequestCloudCa;
import com.evmetix.library.model.net.RequestCloudCardDownload;
import com.evmetix.library.model.net.RequestCloudCousume;
import com.evmetix.library.model.net.RequestCloudInit;
import com.evmetix.library.model.net.RequestCloudOpenAccount;
import com.evmetix.library.model.net.RequestCloudRecharge;
import com.evmetix.library.model.net.RequestCloudRecord;
import com.evmetix.library.model.net.RequestProductInfo;
import com.evmetix.library.model.net.RespQrCodeOpenAccount;
import com.evmetix.library.model.net.ResponseCloudCa;
import com.evmetix.library.model.net.ResponseCloudInit;
import com.evmetix.library.model.net.ResponseCloudOpenAccount;
import com.evmetix.library.model.net.ResponseProductInfo;
import com.evmetix.library.utils.DesUtils;
import com.evmetix.library.utils.HexUtils;
import com.evmetix.library.utils.RSAUtil;
import com.evmetix.library.utils.Root;

import java.io.Serializable;
import java.io.UnsupportedEncodingException;
import java.net.ConnectException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The constructor is private, so the only way to get an object is getInstance, which keeps one
 * instance per process in mCloudCard.
 */
public class CloudCard implements Serializable {
    /**
     * Built on the first getInstance call. Later calls only replace its context and rebind the
     * listener; the components created in the constructor are kept.
     */
    private static CloudCard mCloudCard = null;
    /**
     * Runtime whose stopped flag is set to true while applyCard and rechargeCard work and back to
     * false when they finish. Both methods write it inside synchronized (lock). getRuntime
     * recreates it lazily if it is null.
     */
    private static Runtime mRuntime = null;
    /**
     * All local card reads and writes go through this one object: pending history, card lists, COS
     * version, and card creation and update. It is created once and given the package paths
     * straight away.
     */
    private static CardManage mCardManage = null;
    /**
     * Created with the same executor and NetController as this instance, so its work shares the
     * single network thread and endpoint whenever it uses them.
     */
    private static QrCodeManage mQrCode = null;
    private static QrStrCodeManager mQrStrCode = null;
    private static final long serialVersionUID = 1L;
    /**
     * Endpoint handed to NetController in the constructor. Every request built in this class is
     * posted through that controller.
     */
    public static final String URL = "https://api.cloudcard.example:30018/api/service";
    public static final boolean DEBUG = false;

    /**
     * Monitor used only around writes to Runtime.stopped, so the flag changes are serialized
     * between the caller thread and the executor thread.
     */
    protected static final Object lock = new Object();// 同步锁
    /**
     * Set by Bind only after the listener, its client, the appid and the terminal have all passed
     * their checks. init, loadCa and the error path of Bind read appid and terminal from it.
     */
    private ApplicationListener applistener;
    /**
     * Holds the callback from the most recent Initialization call. The queued init task and loadCa
     * read this field when they run, not when they were queued.
     */
    private InitializationCallback initialization;
    private QrcodeDataCallback qrcodeDataCallback;
    private final String TAG = CloudCard.class.getSimpleName();
    protected Context context;
    /**
     * Chooses which of three OU/O pairs loadCa puts into the certificate subject. It starts at 2,
     * and no shown code changes it.
     */
    private int caModel = 2;// 证书组织类型：1、2、3
    static {
        // Loads the native CardLibrary when the class is first initialized, before any constructor
        // runs, so CardManage calls made during construction can reach it.
        System.loadLibrary("CardLibrary");
    }
    /**
     * Per-instance network controller bound to URL. It must exist before the QR managers are
     * built, because they receive it.
     */
    NetController conn = null;
    /**
     * A single worker thread, so a queued upload or download finishes before the next queued task
     * starts. Tasks from different public methods can therefore never overlap.
     */
    private ExecutorService pool = Executors.newSingleThreadExecutor();
    /**
     * Incremented by applyCard and update. It is read only through getCount, which feeds log
     * lines.
     */
    private long count = 0L;
    /**
     * Derived once in the constructor from the hex COS version string. It is logged at the start
     * of applyCard and update.
     */
    public static String cosVersion;
    /**
     * Device identifier filled by CardUtils.getDeviceId during construction and later passed to
     * CardManage.initCos.
     */
    protected static byte[] device;

    private CloudCard(Context context) {
        // 判断Context是否为空
        this.context = context;
        // Fails fast with NullPointerException before any component uses the context.
        isContext();
        // 实例化组件
        if (mRuntime == null)
            mRuntime = new Runtime(this.context);
        // The first construction creates CardManage and passes it two byte paths: the app data
        // directory and a fixed file under files/. For package com.example.app the first path is
        // "/data/data/com.example.app/".
        if (mCardManage == null) {
            mCardManage = new CardManage(context);
            String filesPath = "/data/data/" + context.getPackageName() + "/";
            String keyPath = "/data/data/" + context.getPackageName()
                    + "/files/asttfhgr65e31";
            // 得到信息传递到COS
            mCardManage.setPackageName(filesPath.getBytes(), keyPath.getBytes());
            CardUtils.printLog("程序包名：" + context.getPackageName());
        }
        // The NetController is created before the QR managers because both of them take it as a
        // constructor argument.
        if (conn == null) {
            conn = new NetController(this.context, URL);
        }
        // The QR managers receive the shared single-thread executor and the NetController, so
        // their queued work, if any, lines up behind this class's tasks.
        if (mQrCode == null) {
            mQrCode = new QrCodeManage(context, pool, conn);
        }
        if (mQrStrCode == null)
            mQrStrCode = new QrStrCodeManager(context, pool, conn);

        // Takes the character at index 1 of the hex version string and appends ".0". If getCosVer
        // returns "0123", the character is "1" and cosVersion becomes "1.0". A string shorter than
        // two characters would throw StringIndexOutOfBoundsException here.
        cosVersion = getCosVer().substring(1, 2) + ".0";

        // 初始化参数
        count = 0L;
        // The current device field is passed in and the result is stored back. Because the field
        // is static, a later construction starts from the earlier value.
        device = CardUtils.getDeviceId(device, context);
    }

    /**
     * Resets count to 0 only when it has reached Long.MAX_VALUE, and only at the moment it is
     * read. Increments elsewhere do not check for overflow.
     */
    private long getCount() {
        if (count == Long.MAX_VALUE) {
            this.count = 0L;
        }
        return this.count;
    }

    /**
     * Static and synchronized, so concurrent first calls build only one instance. If Bind throws,
     * the instance has already been created and stored, and the next call reuses it.
     */
    @SuppressWarnings("static-access")
    public static synchronized CloudCard getInstance(Context context,
                                                     ApplicationListener appliationlisener) {
        if (mCloudCard == null)
            mCloudCard = new CloudCard(context);

        // Replaces the context on every call, so later requests and storage access use the context
        // of the most recent caller.
        mCloudCard.context = context;
        mCloudCard.Bind(appliationlisener);
        return mCloudCard;
    }

    // 判断Context是否为空
    private void isContext() {
        // Every constructor path and getRuntime depend on this check. It throws instead of
        // reporting through a callback.
        if (context == null) {
            throw new NullPointerException("Context is null");
        }
    }

    // 判断Runtime是否为空
    public Runtime getRuntime() {
        // Recreates Runtime if it was cleared. applyCard and rechargeCard call this each time they
        // touch the stopped flag.
        isContext();
        if (mRuntime == null)
            mRuntime = new Runtime(context);
        return mRuntime;
    }

    // 绑订用户信息
    public void Bind(ApplicationListener appliationlisener) {
        // Throws NullPointerException, with a message naming the missing field, for a null
        // listener, a null client, or an empty appid or terminal. These checks happen before
        // anything is stored.
        if (appliationlisener == null) {
            throw new NullPointerException("ApplicationListener is null");
        }
        if (appliationlisener.getClient() == null) {
            throw new NullPointerException("Client is null");
        }
        if (TextUtils.isEmpty(appliationlisener.getClient().getAppid())) {
            throw new NullPointerException("Appid is null");
        }
        if (TextUtils.isEmpty(appliationlisener.getClient().getTerminal())) {
            throw new NullPointerException("Terminal is null");
        }
        // The listener is stored before the package check, so it stays bound even when the package
        // mismatch below reports ERR_PARAMS and returns.
        applistener = appliationlisener;
        // 判断包名是否匹配
        if (TextUtils.isEmpty(ObjectStorage.getAppPackage(context))) {
            ObjectStorage.setAppPackage(context, context.getPackageName());
        } else {
            if (!ObjectStorage.getAppPackage(context).equals(context.getPackageName())) {
                appliationlisener.onError(CloudError.ERR_PARAMS);
                return;
            }
        }
        // 判断用户信息是否存在
        if (TextUtils.isEmpty(ObjectStorage.getAppId(context))
                && TextUtils.isEmpty(ObjectStorage.getTerminal(context))) {
            ObjectStorage.setAppId(context, applistener.getClient().getAppid());
            ObjectStorage
                    .setTerminal(context, applistener.getClient().getTerminal());
            appliationlisener.onSuccess();
        } else {
            if (!(ObjectStorage.getAppId(context).equals(applistener
                    .getClient().getAppid()) && ObjectStorage
                    .getTerminal(context).equals(applistener.getClient()
                            .getTerminal()))) {
                ObjectStorage.setAppId(context, applistener.getClient()
                        .getAppid());
                ObjectStorage.setTerminal(context,
                        applistener.getClient().getTerminal());
                appliationlisener.onSuccess();
            } else {
                appliationlisener.onSuccess();
            }
        }
    }

    /**
     * Gives other classes in the package access to the bound listener.
     */
    protected ApplicationListener getListener() {
        return applistener;
    }

    // 注册与COS分配UserUnique信息
    public synchronized int Initialization(
            final InitializationCallback initializationcallback) {
        // Both checks throw instead of using the callback, because no usable callback or user key
        // exists yet.
        if (initializationcallback == null) {
            throw new NullPointerException("InitializationCallback is null");
        }
        if (TextUtils.isEmpty(initializationcallback.getUserUnique())) {
            throw new NullPointerException("Unique is null");
        }
        initialization = initializationcallback;
        // 判断卡片是否更新
        if (mCardManage.getHistoryCount() > 0) {
            initialization.onError(CloudError.ERR_NOT_UPDATE, "卡片未更新，请先更新");
        } else {
            // 判断UserUnique是否存在并且一致
            if (!TextUtils.isEmpty(ObjectStorage.getUserUnique(context))
                    && !ObjectStorage.getUserUnique(context).equals(
                    initializationcallback.getUserUnique())) {
                initialization.onError(CloudError.ERR_AUTH, "用户信息不一致");
            } else {
                // A rooted device is rejected after the error callback, with an immediate -1
                // return. No network request is made.
                if (Root.isRoot()) {
                    initialization.onError(CloudError.ERR_ROOT, "不支持ROOT权限");
                    return -1;
                }
                // 注册
                init();
                // 清除日志
                try {
                    // Failure to delete the log file is printed and ignored, so it never changes
                    // the return value.
                    LogWriter.delFile();
                } catch (Exception e) {
                    CardUtils.printException(e);
                }
                return 0;
            }
        }
        // Reached after the pending-history or user-mismatch error. The callback has already
        // received the error by this point.
        return -1;
    }

    /**
     * Queues one task that posts the registration request with appid, terminal, user key and
     * hardware info. On success it stores the new token, the user key and the returned user id,
     * then runs loadCa on the same executor thread.
     */
    private void init() {
        try {
            // The Runnable is wrapped in a Thread object that is never started itself; the
            // executor calls its run method on the worker thread.
            pool.execute(new Thread(new Runnable() {
                @Override
                public void run() {
                    // 参数
                    RequestCloudInit req = new RequestCloudInit(applistener
                            .getClient().getAppid(), applistener.getClient()
                            .getTerminal());
                    req.setUser_name(initialization.getUserUnique());
                    req.setHard_info(context);
                    String responseText = conn.postString(req
                            .toFormString(context));
                    JsonResponseModel resp = JsonResponseModel
                            .getObject(responseText);
                    if (JsonResponseModel.isSuccess(resp)) {
                        // The token is stored before the response detail is checked, so even a
                        // success with an empty detail refreshes the token.
                        ObjectStorage.setToken(context, resp.getAuth_token());
                        ResponseCloudInit response = resp
                                .getResponse_detail(ResponseCloudInit.class);
                        // With no detail, the user key and user id are not stored. A later
                        // Initialization can therefore retry without a user mismatch.
                        if (response != null) {
                            ObjectStorage.setUserUnique(context,
                                    initialization.getUserUnique());
                            ObjectStorage.setUserId(context,
                                    response.getUser_id());
                            // 请求CA认证
                            loadCa(response.getUser_id());
                        } else {
                            initialization.onError(CloudError.ERR_NULL,
                                    resp == null ? "数据出错" : resp.getResp_msg());
                        }
                    } else {
                        initialization.onError(CloudError.ERR_NULL, resp == null ? "请求失败"
                                : resp.getResp_msg());
                    }
                }
            }));
        } catch (Exception e) {
            CardUtils.printException(e);
            if (e instanceof ConnectException) {
                initialization.onError(CloudError.ERR_GATEWAY, "网络错误");
            } else {
                initialization.onError(CloudError.ERR_NULL, "其他错误");
            }

        }
    }

    /**
     * Runs on the executor thread right after registration. If the signer subject held by
     * InfosecAndroidSecurity equals the DN saved earlier, it reports success without any request.
     * Otherwise it builds a certificate request, posts it, imports the returned certificate and
     * saves the new subject.
     */
    private void loadCa(String userId) {
        InfosecAndroidSecurity android = null;
        try {
            android = new InfosecAndroidSecurity(context);
            // If this returns null, the equals call below throws, and the outer catch reports
            // ERR_AUTH.
            String certBaseSubject = android.GetSignerCertInfo(1);
            // 获取本地保存的CA
            String certBaseSubject1 = ObjectStorage.getDn(context);
            // 判断CA信息
            if (certBaseSubject.equals(certBaseSubject1)) {
                // 相同
                initialization.onSuccess();
            } else {
                // 不同
                // 生成CA信息
                String certSignAlg = "SHA1WithRSA";
                String certKeyLength = "1024";
                String certDevPasswd = "11111111";
                String orgnizationUnitName = "exampleunit";
                String organizationName = "northbank";
                // Values 1, 2 and 3 pick one pair each; any other value keeps the defaults set
                // just above. With the starting value of 2, the second pair is used.
                if (caModel == 1) {
                    orgnizationUnitName = "exampleunit";
                    organizationName = "northbank";
                } else if (caModel == 2) {
                    orgnizationUnitName = "exampleunit";
                    organizationName = "CARDCORP";
                } else if (caModel == 3) {
                    orgnizationUnitName = "exampleunit";
                    organizationName = "CityTransit";
                }
                // The subject puts the stored user id in CN. For user id u42 it reads
                // CN=u42,OU=<unit>,O=<organization>, with unit and organization chosen by caModel.
                String certObject = "CN=" + ObjectStorage.getUserId(context)
                        + ",OU=" + orgnizationUnitName + ",O="
                        + organizationName;
                // The signing algorithm, key length and device password given here are fixed. The
                // same password is used later for ImportCert, so the two must stay in step.
                String certP10 = android.CreateP10(certObject, certSignAlg,
                        certKeyLength, certDevPasswd);
                // Prints the generated request text through CardUtils.print.
                CardUtils.print(">" + certP10);
                RequestCloudCa req = new RequestCloudCa(applistener.getClient()
                        .getAppid(), applistener.getClient().getTerminal());
                // The token from the registration response is attached here, so loadCa must run
                // after init has stored it.
                req.setAuth_token(ObjectStorage.getToken(context));
                req.setCert_object(certObject);
                req.setCert_p10(certP10);
                req.setHard_sign(context);
                String responseText = conn.postString(req.toFormString(context));
                JsonResponseModel resp = JsonResponseModel
                        .getObject(responseText);
                if (JsonResponseModel.isSuccess(resp)) {
                    ObjectStorage.setToken(context, resp.getAuth_token());
                    ResponseCloudCa response = resp
                            .getResponse_detail(ResponseCloudCa.class);
                    if (response != null) {
                        // 导入证书
                        android.ImportCert(response.getCert_p7(), "11111111");
                        if (android.getLastErrnum.equals("00000000")) {
                            ObjectStorage.setDn(context,
                                    android.GetSignerCertInfo(1));
                            initialization.onSuccess();
                        } else {
                            initialization.onError(CloudError.ERR_SECURITY,
                                    "导入证书失败");
                        }
                    } else {
                        initialization.onError(CloudError.ERR_NULL,
                                resp == null ? "" : resp.getResp_msg());
                    }
                } else {
                    initialization.onError(CloudError.ERR_NULL,
                            resp == null ? "" : resp.getResp_msg());
                }
            }

        } catch (Exception e) {
            CardUtils.printException(e);
            CardUtils.print(e);
            initialization.onError(CloudError.ERR_AUTH, "认证错误");
        }
    }

    /**
     * Returns the key saved by a successful registration, not the one passed to the latest
     * Initialization call.
     */
    public synchronized String getUserUnique() {
        return ObjectStorage.getUserUnique(context);
    }

    /**
     * Runs synchronously on the caller thread. Results 0x00 and 0xcd both report success, and four
     * error groups map to lock, CRC, missing data and token errors. Any other code calls neither
     * onSuccess nor onError.
     */
    public synchronized void cosInit(InitCosCallback initCosCallback) {
        int callbackResult = 0;
        callbackResult = mCardManage.initCos(device);

        if (callbackResult == 0x00) {
            initCosCallback.onSuccess("Cos初始化成功");
        } else if (callbackResult == 0xcd) {
            initCosCallback.onSuccess("Cos初始化成功");
        } else if (callbackResult == 0xc2) {
            initCosCallback.onError(CloudError.ERR_CARD_LOCK, "卡数据被锁");
        } else if (callbackResult == 0xef) {
            initCosCallback.onError(CloudError.ERR_CRC, "卡数据CRC错误");
        } else if (callbackResult == 0xe0 || callbackResult == 0x15) {
            initCosCallback.onError(CloudError.ERR_NOT_DATA, "卡数据不存在");
        } else if (callbackResult == 0xcc) {
            initCosCallback.onError(CloudError.ERR_TOKEN, "卡数据token失效");
        }
    }

    // 卡片清空、注销用户
    public synchronized void clean(final CardCallback cardcallback) {
        // 取出本地缓存的交易记录
        final byte[] history = this.mCardManage.getHistory();
        // With pending history, clean uploads it, downloads fresh card data and wipes local state
        // only if applying that data succeeds. Without history it wipes at once.
        CardUtils.printLog("清卡时候本地记录：" + CardUtils.toHexString(this.mCardManage.getHistory()));
        // A non-null history means the stored transactions must reach the server before the local
        // data is deleted. Otherwise they would be lost.
        if (null != history) {
            pool.execute(new Thread(new Runnable() {
                @Override
                public void run() {
                    RequestCloudCousume req = new RequestCloudCousume(
                            ObjectStorage.getAppId(context),
                            ObjectStorage.getTerminal(context));
                    // Looks up default cards of type "0001". If none exist, the fallback writes
                    // the saved id and code into card, and tempCard refers to that same object, so
                    // the request still carries them.
                    Card card = new Card();
                    card.setCardType("0001");
                    ArrayList<Card> list = mCardManage.getDefaultList(card);
                    Card tempCard = card;
                    if (list.size() != 0) {
                        tempCard = list.get(0);
                    } else {
                        // 本地没有默认卡时从保存的信息获取卡数据
                        card.setId(ObjectStorage.getValue(context,
                                ObjectStorage.defaultCardIdKey));
                        card.setCardCode(ObjectStorage.getValue(context,
                                ObjectStorage.cardCodeKey));
                    }
                    req.setCard_id(tempCard.getId());
                    req.setUser_id(ObjectStorage.getUserId(context));
                    // Version "2.0" requests need the RSA key material. getCardRsaKey may make its
                    // own network call on this thread, and if it fails the task reports ERR_NULL
                    // before uploading anything.
                    if ("2.0".equals(RequestCloudCousume.ver)) {
                        if (!getCardRsaKey(tempCard.getCardCode(),
                                ObjectStorage.getUserId(context))) {
                            cardcallback
                                    .onError(CloudError.ERR_NULL, "公钥下载失败");
                            return;
                        }
                        req.setRandKey(ObjectStorage.getValue(context,
                                ObjectStorage.cardRandomCipherKey));
                        req.setRandKeyChk(ObjectStorage.getValue(context,
                                ObjectStorage.cardRandomCheckKey));
                    }

                    // 进行Base64编码
                    String trans_file = "";
                    try {
                        trans_file = URLEncoder.encode(
                                Base64.encodeToString(history, Base64.NO_WRAP),
                                "utf-8");
                    } catch (UnsupportedEncodingException e1) {
                        trans_file = Base64.encodeToString(history,
                                Base64.NO_WRAP);
                    }
                    req.setTransFile(trans_file);
                    String responseText = conn.postString(req
                            .toFormString(context));
                    JsonResponseModel resp = JsonResponseModel
                            .getObject(responseText);
                    if (JsonResponseModel.isSuccess(resp)) {
                        CardUtils.printLog("清卡上传消费记录成功，准备下载卡数据");
                        // 下载卡数据
                        ObjectStorage.setToken(context, resp.getAuth_token());
                        RequestCloudCardDownload req2 = new RequestCloudCardDownload(
                                ObjectStorage.getAppId(context),
                                ObjectStorage.getTerminal(context));
                        req2.setAuth_token(ObjectStorage.getToken(context));
                        req2.setUser_id(ObjectStorage.getUserId(context));
                        // 获取当前默认卡片
                        String defaultCardId = CardUtils.getDefaultCardID(
                                mCardManage, context);

                        String cardModel = "0";
                        req2.setCard_id(defaultCardId);
                        req2.setCard_model(cardModel);

                        req2.setHard_sign(context);
                        req2.setInstall_time(CardUtils.getInstallTime(context));

                        // 2.0版本
                        if ("2.0".equals(RequestCloudCardDownload.ver)) {
                            if (!getCardRsaKey(tempCard.getCardCode(),
                                    ObjectStorage.getUserId(context))) {
                                cardcallback.onError(CloudError.ERR_NULL,
                                        "公钥下载失败");
                                return;
                            }
                            req2.setRandKey(ObjectStorage.getValue(context,
                                    ObjectStorage.cardRandomCipherKey));
                            req2.setRandKeyChk(ObjectStorage.getValue(context,
                                    ObjectStorage.cardRandomCheckKey));
                        }

                        // The callback is passed to postForBytes as well as being used below. A
                        // null result is reported as empty card data.
                        byte[] cardData = conn.postForBytes(
                                req2.toFormString(context), cardcallback);
                        CardUtils.printLog("清卡上传后下载数据："
                                + CardUtils.toHexString(cardData));
                        if (null != cardData) {
                            try {
                                CardUtils.printLog("clean() carddata download success");
                                boolean result = false;
                                // In the version branch the saved random key is decoded from hex
                                // and given to updataCard with the data. The other branch passes
                                // the data alone.
                                if ("2.0".endsWith(JsonRequestModel.ver)) {
                                    byte[] randKey = HexUtils
                                            .hexString2byte(ObjectStorage
                                                    .getValue(context,
                                                            ObjectStorage.cardRandomKey));
                                    result = mCardManage.updataCard(tempCard,
                                            cardData, randKey);
                                } else {
                                    result = mCardManage.updataCard(tempCard,
                                            cardData);
                                }

                                // Only a successful update clears ObjectStorage and deletes the
                                // local card. This removes the user id, token and key material, so
                                // Initialization is needed again before applyCard.
                                if (result) {
                                    ObjectStorage.clean(context);
                                    mCardManage.delete();
                                    cardcallback.onSuccess(null);
                                    CardUtils.printLog("clean() updataCard  success");
                                    CardUtils.printLog( "清卡COS更新成功");
                                } else {
                                    CardUtils.printLog("clean() updataCard  fail");
                                    // On failure the card object is marked NOACTIVE, but storage
                                    // and the local card are kept, so clean can be retried.
                                    tempCard.setState(State.NOACTIVE);
                                    cardcallback.onError(CloudError.GEN_FAIL,
                                            "生成卡数据失败");

                                }
                            } catch (Exception e) {
                                CardUtils.printException(e);
                                cardcallback.onError(CloudError.ERR_PROCESS,
                                        "参数错误" + e.getMessage());
                            }
                        } else {
                            cardcallback.onError(CloudError.ERR_PROCESS,
                                    "下载卡数据为空");
                        }

                    } else {
                        cardcallback.onError(CloudError.ERR_NULL, "更新失败");
                    }
                }
            }));
        } else {
            // With no history there is nothing to upload, so the wipe and onSuccess(null) happen
            // synchronously on the caller thread.
            ObjectStorage.clean(context);
            mCardManage.delete();
            cardcallback.onSuccess(null);
            CardUtils.printLog( "无记录清卡COS更新成功");
        }
    }

    // 获取指定开卡列表信息
    public synchronized String getProductList(Card card) {
        RequestProductInfo req = new RequestProductInfo(
                ObjectStorage.getAppId(context),
                ObjectStorage.getTerminal(context));
        req.setAuth_token(ObjectStorage.getToken(context));
        if (card == null) {
            req.setCard_type("");
            req.setCard_code("");
        } else {
            req.setCard_type(TextUtils.isEmpty(card.getCardType()) ? ""
                    : card.getCardType());
            req.setCard_code(TextUtils.isEmpty(card.getCardCode()) ? ""
                    : card.getCardCode());
        }

        try {
            String responseText = conn.postString(req.toFormString(context));
            JsonResponseModel resp = JsonResponseModel.getObject(responseText);
            if (JsonResponseModel.isSuccess(resp)) {
                ObjectStorage.setToken(context, resp.getAuth_token());
                ResponseProductInfo response = resp
                        .getResponse_detail(ResponseProductInfo.class);
                return response.getResult_list();
            }
        } catch (Exception e) {
            CardUtils.printException(e);
        }
        return null;
    }

    // 获取默认卡列表
    public synchronized int getCardList(final CardListCallback cardlistcallback) {
        // Only a null list counts as an error. An empty list is passed to onSuccess, and the
        // return value is 0 in both cases.
        ArrayList<Card> list = mCardManage.getDefaultList(null);
        if (list == null) {
            cardlistcallback.onError(CloudError.ERR_NULL, "未开通云卡信息");
        } else {
            // 返回信息
            cardlistcallback.onSuccess(list);
        }
        return 0;
    }

    // 开卡
    public synchronized int applyCard(final Card card,
                                      final CardCallback cardcallback, final String orderNo) {
        // Checks run synchronously in this order: user id, pending history, required fields,
        // product length. Each check returns -1 with an error callback; otherwise the method
        // raises stopped, queues the open-and-download task and returns 0.
        try {
            // 打印cos版本
            CardUtils.printLog("cos版本:" + cosVersion);
            // 判断用户是否有user_id
            if (TextUtils.isEmpty(ObjectStorage.getUserId(context))) {
                cardcallback.onError(CloudError.ERR_NOT_USERID, "没有用户ID，请先初始化");
                return -1;
            }
            // 卡片未更新提示用户先更新
            if (mCardManage.getHistoryCount() > 0) {
                cardcallback.onError(CloudError.ERR_NOT_UPDATE, "卡片未更新，请先更新");
                return -1;
            }
            // 判断参数是否为空
            if (card == null || TextUtils.isEmpty(card.getCardType())
                    || TextUtils.isEmpty(card.getCardCode())) {
                cardcallback.onError(CloudError.ERR_PARAMS_EMPTY, "参数为空");
                return -1;
            }
            // 判断cardProduct的长度如果不是八位就传入参数错误
            if (card.getCardProduct().length() != 8) {
                cardcallback.onError(CloudError.ERR_PARAMS, "参数错误");

                return -1;
            }

            // 开户
            // 线程处理
            synchronized (lock) {
                getRuntime().stopped = true;
            }
            CardUtils.printLog("apply============Stop is true" + "====="
                    + getCount());
            // Incremented on the caller thread. The value only appears in the log lines that
            // follow.
            count++;
            pool.execute(new Thread(new Runnable() {

                @Override
                public void run() {
                    CardUtils.printLog("apply============run Thread" + "=====");

                    // 请求参数
                    RequestCloudOpenAccount req = new RequestCloudOpenAccount(
                            ObjectStorage.getAppId(context),
                            ObjectStorage.getTerminal(context));
                    req.setAuth_token(ObjectStorage.getToken(context));
                    req.setCard_code(card.getCardCode());
                    req.setCard_type(card.getCardType());
                    // 此处传的是区域码
                    req.setCity_code("0001");
                    req.setUser_id(ObjectStorage.getUserId(context));
                    req.setHard_sign(context);
                    req.setOrderNo(orderNo);

                    // 2.0版本
                    if ("2.0".equals(RequestCloudOpenAccount.ver)) {
                        // Key material must be ready before the request is built. On failure the
                        // flag is lowered here, because this return skips the unlock at the end of
                        // the task.
                        if (!getCardRsaKey(card.getCardCode(),
                                ObjectStorage.getUserId(context))) {
                            cardcallback.onError(CloudError.ERR_NULL,
                                    "公钥下载失败");
                            synchronized (lock) {
                                getRuntime().stopped = false;
                            }
                            return;
                        }
                        req.setRandKey(ObjectStorage.getValue(context,
                                ObjectStorage.cardRandomCipherKey));
                        req.setRandKeyChk(ObjectStorage.getValue(context,
                                ObjectStorage.cardRandomCheckKey));
                    }

                    String responseText = conn.postString(req
                            .toFormString(context));
                    JsonResponseModel resp = JsonResponseModel
                            .getObject(responseText);

                    // 保存卡号
                    ObjectStorage.setValue(context, ObjectStorage.cardCodeKey,
                            card.getCardCode());

                    if (JsonResponseModel.isSuccess(resp)) {
                        ObjectStorage.setToken(context, resp.getAuth_token());
                        // 返回数据
                        ResponseCloudOpenAccount response = resp
                                .getResponse_detail(ResponseCloudOpenAccount.class);
                        // 下载数据
                        if (response != null) {
                            // 写入卡数据
                            RequestCloudCardDownload req2 = new RequestCloudCardDownload(
                                    ObjectStorage.getAppId(context),
                                    ObjectStorage.getTerminal(context));
                            req2.setAuth_token(ObjectStorage.getToken(context));
                            req2.setUser_id(ObjectStorage.getUserId(context));
                            String cardModel = "0";
                            req2.setCard_id(response.getCard_id());
                            req2.setCard_model(cardModel);
                            req2.setInstall_time(CardUtils
                                    .getInstallTime(context));

                            // 设置默认卡
                            card.setId(response.getCard_id());
                            card.setState(State.NOACTIVE);

                            req2.setHard_sign(context);

                            // 保存卡片ID
                            ObjectStorage.setValue(context,
                                    ObjectStorage.defaultCardIdKey,
                                    response.getCard_id());

                            // 2.0版本
                            if ("2.0".equals(RequestCloudCardDownload.ver)) {
                                req2.setRandKey(ObjectStorage.getValue(context,
                                        ObjectStorage.cardRandomCipherKey));
                                req2.setRandKeyChk(ObjectStorage.getValue(context,
                                        ObjectStorage.cardRandomCheckKey));
                            }
                            CardUtils.print( "apply============download" + "=====");
                            byte[] data = conn.postForBytes(req2.toFormString(context), cardcallback);
                            CardUtils.printLog("开卡方法下载数据："
                                    + CardUtils.toHexString(data));
                            if (null != data) {
                                try {
                                    CardUtils.print(CardUtils.toHexString(data));
                                    CardUtils.print(CardUtils.toHexString(data).length());
                                    boolean result;
                                    // In the version branch the saved random key is decoded from
                                    // hex and passed to addCard with the downloaded data.
                                    if ("2.0".endsWith(JsonRequestModel.ver)) {
                                        byte[] randKey = HexUtils.hexString2byte(ObjectStorage.getValue(context, ObjectStorage.cardRandomKey));
                                        result = mCardManage.addCard(card, data, randKey);
                                    } else {
                                        result = mCardManage.addCard(card, data);
                                    }
                                    if (result) {
                                        CardUtils.printLog("apply============apply success" + "=====");
                                        CardUtils.printLog("开卡下载数据COS创建卡数据成功");
                                        // The stored token is replaced by the one the new card
                                        // reports before success is signalled, so the next request
                                        // carries it.
                                        ObjectStorage.setToken(context, getTransportationCard(card).getToken());
                                        // 返回成功
                                        card.setState(State.NORMAL);
                                        cardcallback.onSuccess(card);
                                    } else {
                                        CardUtils.printLog("apply============apply false" + "=====");
                                        card.setState(State.NOACTIVE);
                                        cardcallback.onError(CloudError.GEN_FAIL, "生成卡数据失败");
                                    }
                                } catch (Exception ex) {
                                    ex.printStackTrace();
                                    CardUtils.printException(ex);
                                    cardcallback.onError(CloudError.ERR_OTHER, "创建卡数据异常：" + ex.getMessage());
                                }
                            } else {
                                cardcallback.onError(CloudError.ERR_PROCESS, "下载卡数据为空");
                            }
                        }
                    } else {
                        // Server code "0100" becomes ERR_NOT_CARD with the server message. Every
                        // other failure, with or without a response, becomes ERR_NULL with a fixed
                        // message.
                        if (resp != null
                                && "0100".equals(resp.getResp_code())) {
                            cardcallback.onError(CloudError.ERR_NOT_CARD,
                                    resp.getResp_msg());
                        } else {
                            if (resp != null)
                                cardcallback.onError(CloudError.ERR_NULL, "开户失败");
                            else
                                cardcallback.onError(CloudError.ERR_NULL, "开户失败");
                        }

                    }
                    // unLock
                    synchronized (lock) {
                        getRuntime().stopped = false;
                    }
                    CardUtils.printLog( "apply============stop is false"
                            + "=====" + "count: " + getCount());
                }
            }));
        } catch (Exception e) {
            CardUtils.printException(e);
            cardcallback.onError(CloudError.ERR_OTHER, "开卡异常："
                    + e.getMessage());
            // unLock
            synchronized (lock) {
                getRuntime().stopped = false;
            }
            CardUtils.printLog( "apply====Exception========stop is false"
                    + "=====" + "count: " + getCount());
        }
        // A return of 0 means the task was queued, or an error was already reported by the catch.
        // The outcome of the task arrives only through the callback.
        return 0;
    }

    // 开卡
    public synchronized int applyCard(final Card card,
                                      final CardCallback cardcallback) {
        // Same flow with an empty order number.
        return applyCard(card, cardcallback, "");
    }

    /**
     * Queries the default list again for each index and returns the first entry whose product code
     * equals card's. It returns null when nothing matches or when any exception, such as a null
     * card, is caught.
     */
    public synchronized Card getDefault(Card card) {
        Card mCard = null;
        try {
            int cardCount = mCardManage.getDefaultList(card).size();
            for (int i = 0; i < cardCount; i++) {
                // 匹配cardProduct
                if (mCardManage.getDefaultList(card).get(i).getCardProduct()
                        .equals(card.getCardProduct())) {
                    mCard = mCardManage.getDefaultList(card).get(i);
                    break;
                }
            }
        } catch (Exception e) {
            CardUtils.printException(e);
        }
        return mCard;
    }

    // 获取卡数据
    public synchronized int getCardDetail(final Card card,
                                          final CardListCallback cardcallback) {
        // Runs synchronously and always returns 0. Whatever list CardManage gives, including null,
        // is passed to onSuccess.
        cardcallback.onSuccess(mCardManage.getCardList(card));
        return 0;
    }

    // 获取圈存卡数据
    public synchronized TransportationCard getTransportationCard(Card card) {
        // Code "0007" builds a fresh object from CardInfo with only balance and logic id set.
        // Every other code asks CardManage for the card's data.
        TransportationCard transportationCard = new TransportationCard();
        if ("0007".equals(card.getCardCode())) {
            CardInfo info = mCardManage.getCardInfo();
            transportationCard.setBalance(info.getBalance());
            transportationCard.setLogicId(info.getLogicId());
        } else {
            transportationCard = mCardManage.getTransportationCard(card);
        }
        return transportationCard;
    }

    /**
     * Any pending history makes the state false without consulting the card. Only an empty history
     * defers to CardManage.
     */
    public synchronized boolean getCardState() {
        if (mCardManage.getHistory() == null) {
            return mCardManage.getTransportationCardState();
        } else {
            return false;
        }
    }

    public synchronized boolean isHaveCardData() {
        return mCardManage.isHaveCardData();
    }

    // 更新COS
    public synchronized int update(final CardCallback cardcallback) {
        return update(cardcallback, false);
    }

    /**
     * Counts upload tasks that are queued or running. Values 0 and 1 admit a new task and 2
     * rejects it: a first call moves 0 to 1, a second moves 1 to 2, and a third gets
     * ERR_THREAD_NUM.
     */
    private int updateCount = 0;

    // 更新COS
    private int update(final CardCallback cardcallback, final boolean isUpdate) {
        try {
            CardUtils.printLog("cos版本:" + cosVersion);
            if (TextUtils.isEmpty(ObjectStorage.getUserId(context))) {
                cardcallback
                        .onError(CloudError.ERR_NOT_USERID, "没有用户ID，请先初始化");
                return -1;
            }

            CardUtils.printLog("update()============isupdate:" + isUpdate
                    + "=====" + "count: " + getCount());
            // 计数器加一
            count++;

            CardUtils.printLog("本地记录:  "
                    + CardUtils.toHexString(mCardManage.getHistory()));
            final byte[] history = mCardManage.getHistory();
            // A null history means there is nothing to upload. A forced call always downloads;
            // otherwise getCardkeyState decides.
            if (history == null) {
                boolean isDo = false;
                if (isUpdate == true) {
                    isDo = true;
                } else {
                    // 查看版本号，进行操作
                    isDo = mCardManage.getCardkeyState();
                }
                CardUtils.printLog( "是否要下载数据:" + isDo);
                if (isDo == true) {
                    // 没有记录
                    // 线程处理
                    pool.execute(new Thread(new Runnable() {

                        @Override
                        public void run() {
                            CardUtils.printLog( "update()============thread is run:");
                            // If a default card exists, card is replaced by it. Otherwise the
                            // fresh object takes the saved id and code, and that card is what the
                            // callback receives.
                            Card card = new Card();
                            card.setCardType("0001");
                            if (mCardManage.getDefaultList(card).size() != 0) {
                                card = mCardManage.getDefaultList(card).get(0);
                            } else {
                                // 本地没有默认卡时从保存的信息获取卡数据
                                card.setId(ObjectStorage.getValue(context,
                                        ObjectStorage.defaultCardIdKey));
                                card.setCardCode(ObjectStorage.getValue(context,
                                        ObjectStorage.cardCodeKey));
                            }

                            // 下载卡数据
                            RequestCloudCardDownload req = new RequestCloudCardDownload(
                                    ObjectStorage.getAppId(context),
                                    ObjectStorage.getTerminal(context));
                            req.setAuth_token(ObjectStorage.getToken(context));
                            req.setUser_id(ObjectStorage.getUserId(context));

                            // 获取当前默认卡片
                            String defaultCardId = CardUtils.getDefaultCardID(
                                    mCardManage, context);

                            String cardModel = "0";
                            // The download uses the id from CardUtils.getDefaultCardID rather than
                            // the id of the card chosen above.
                            req.setCard_id(defaultCardId);
                            req.setCard_model(cardModel);

                            req.setHard_sign(context);
                            req.setInstall_time(CardUtils
                                    .getInstallTime(context));

                            // 2.0版本
                            if ("2.0".equals(RequestCloudCardDownload.ver)) {
                                if (!getCardRsaKey(card.getCardCode(),
                                        ObjectStorage.getUserId(context))) {
                                    cardcallback.onError(CloudError.ERR_NULL, "公钥下载失败");
                                    return;
                                }
                                req.setRandKey(ObjectStorage.getValue(context,
                                        ObjectStorage.cardRandomCipherKey));
                                req.setRandKeyChk(ObjectStorage.getValue(context,
                                        ObjectStorage.cardRandomCheckKey));
                            }

                            CardUtils.printLog( "update()============download" + "=====");
                            CardUtils.printLog( "本地没有记录直接下载卡数据");
                            byte[] data = conn.postForBytes(
                                    req.toFormString(context), cardcallback);
                            CardUtils.printLog("密匙无效下载数据："
                                    + CardUtils.toHexString(data));
                            if (null != data) {
                                try {
                                    int result = 0;
                                    // This path calls CardManage.update, which returns an int
                                    // where 0 means success. The other paths call updataCard,
                                    // which returns a boolean.
                                    if ("2.0".endsWith(JsonRequestModel.ver)) {
                                        byte[] randKey = HexUtils
                                                .hexString2byte(ObjectStorage
                                                        .getValue(
                                                                context,
                                                                ObjectStorage.cardRandomKey));
                                        result = mCardManage.update(data,
                                                randKey);
                                    } else {
                                        result = mCardManage.update(data);
                                    }
                                    if (result == 0) {
                                        CardUtils.printLog("updatacard success");
                                        CardUtils.printLog("密匙无效下载数据更新成功");
                                        // 返回成功
                                        ObjectStorage.setToken(context, getTransportationCard(card).getToken());
                                        card.setState(State.NORMAL);
                                        cardcallback.onSuccess(card);
                                    } else {
                                        CardUtils.printLog("updatecard fail");
                                        card.setState(State.NOACTIVE);
                                        cardcallback.onError(CloudError.GEN_FAIL, "生成卡数据失败");
                                    }
                                } catch (Exception e) {
                                    CardUtils.printException(e);
                                    cardcallback.onError(CloudError.ERR_PROCESS, "参数错误");
                                }
                            } else {
                                cardcallback.onError(CloudError.ERR_PROCESS, "卡数据为空");
                            }
                            CardUtils.printLog(" isupdate is true   unlock");
                        }
                    }));
                } else {
                    // 不需要更新 cos
                    // 卡片是否被锁定
                    boolean islock = mCardManage.getCardisLock();
                    if (islock == false && mCardManage.cardState() != 0xef) {
                        Card tempCard = null;
                        Card card = new Card();
                        card.setCardType("0001");
                        CardUtils.printLog( "直接返回本地默认卡");
                        ArrayList<Card> cardList = mCardManage
                                .getCardList(card);
                        // Uses getCardList here, while the download paths use getDefaultList. An
                        // empty result falls back to the saved id and code.
                        if (cardList.size() != 0) {
                            tempCard = cardList.get(0);
                        } else {
                            card.setId(ObjectStorage.getValue(context,
                                    ObjectStorage.defaultCardIdKey));
                            card.setCardCode(ObjectStorage.getValue(context,
                                    ObjectStorage.cardCodeKey));
                            tempCard = card;
                        }
                        cardcallback.onSuccess(tempCard);

                    } else {
                        // 卡被锁定直接下载数据
                        pool.execute(new Thread(new Runnable() {

                            @Override
                            public void run() {

                                CardUtils.printLog( "update()============thread is run:");
                                Card card = new Card();
                                card.setCardType("0001");
                                ArrayList<Card> cardList = mCardManage
                                        .getDefaultList(card);
                                if (cardList
                                        .size() != 0) {
                                    card = cardList.get(0);
                                } else {
                                    // 本地没有默认卡时从保存的信息获取卡数据
                                    card.setId(ObjectStorage.getValue(context,
                                            ObjectStorage.defaultCardIdKey));
                                    card.setCardCode(ObjectStorage.getValue(
                                            context,
                                            ObjectStorage.cardCodeKey));
                                }

                                // 下载卡数据
                                RequestCloudCardDownload req = new RequestCloudCardDownload(
                                        ObjectStorage.getAppId(context),
                                        ObjectStorage.getTerminal(context));
                                req.setAuth_token(ObjectStorage
                                        .getToken(context));
                                req.setUser_id(ObjectStorage.getUserId(context));

                                // 获取当前默认卡片
                                String defaultCardId = CardUtils
                                        .getDefaultCardID(mCardManage, context);

                                String cardModel = "0";
                                req.setCard_id(defaultCardId);
                                req.setCard_model(cardModel);

                                req.setHard_sign(context);
                                req.setInstall_time(CardUtils
                                        .getInstallTime(context));

                                // 2.0版本
                                if ("2.0".equals(RequestCloudCardDownload.ver)) {
                                    if (!getCardRsaKey(
                                            card.getCardCode(),
                                            ObjectStorage
                                                    .getUserId(context))) {
                                        cardcallback.onError(
                                                CloudError.ERR_NULL,
                                                "公钥下载失败");
                                        return;
                                    }
                                    req.setRandKey(ObjectStorage.getValue(
                                            context,
                                            ObjectStorage.cardRandomCipherKey));
                                    req.setRandKeyChk(ObjectStorage.getValue(
                                            context,
                                            ObjectStorage.cardRandomCheckKey));
                                }
                                CardUtils.printLog( "卡锁定下载卡数据");
                                byte[] data = conn.postForBytes(
                                        req.toFormString(context), cardcallback);
                                CardUtils.printLog("卡锁定下载数据："
                                        + CardUtils.toHexString(data));
                                if (null != data) {
                                    try {
                                        boolean result = false;
                                        if ("2.0".endsWith(JsonRequestModel.ver)) {
                                            byte[] randKey = HexUtils
                                                    .hexString2byte(ObjectStorage
                                                            .getValue(
                                                                    context,
                                                                    ObjectStorage.cardRandomKey));
                                            result = mCardManage.updataCard(
                                                    card, data, randKey);
                                        } else {
                                            result = mCardManage.updataCard(
                                                    card, data);
                                        }
                                        if (result) {
                                            CardUtils.printLog( "updatacard success");
                                            CardUtils.printLog( "卡锁定下载数据后COS更新成功");
                                            // 返回成功
                                            ObjectStorage.setToken(context, getTransportationCard(card).getToken());
                                            card.setState(State.NORMAL);
                                            cardcallback.onSuccess(card);
                                        } else {
                                            CardUtils.printLog( "updatecard fail");
                                            card.setState(State.NOACTIVE);
                                            cardcallback.onError(CloudError.GEN_FAIL, "生成卡数据失败");
                                        }
                                    } catch (Exception e) {
                                        CardUtils.printException(e);
                                        cardcallback.onError(
                                                CloudError.ERR_OTHER,
                                                "创建卡数据异常：" + e.getMessage());
                                    }
                                } else {
                                    cardcallback.onError(
                                            CloudError.ERR_PROCESS, "卡数据为空");
                                }
                                CardUtils.printLog( " isupdate is true   unlock");
                            }
                        }));
                    }

                }
            } else {
                // 存在记录
                CardUtils.printLog( "updateCount:" + updateCount);
                // With history pending, a new upload task is admitted only while fewer than two
                // are counted.
                if (updateCount > 1) {
                    // 超过最大更新线程数量
                    cardcallback.onError(CloudError.ERR_THREAD_NUM, "超过最大更新线程数");
                    CardUtils.printLog( "updateCount！=0更新失败");
                } else {
                    CardUtils.printLog( "update() Stop is true");

                    // Incremented on the caller thread before queuing. Every return inside the
                    // task, and the end of the task, decrement it.
                    updateCount++;
                    pool.execute(new Thread(new Runnable() {
                        @Override
                        public void run() {
                            CardUtils.printLog( "update() run Thread");
                            RequestCloudCousume req = new RequestCloudCousume(
                                    ObjectStorage.getAppId(context),
                                    ObjectStorage.getTerminal(context));
                            Card card = new Card();
                            card.setCardType("0001");
                            ArrayList<Card> list = mCardManage.getDefaultList(card);
                            // Same fallback as in clean: when no default card exists, card and
                            // tempCard are the same object, so the saved id and code reach the
                            // request.
                            Card tempCard = card;
                            if (list.size() != 0) {
                                tempCard = list.get(0);
                            } else {
                                // 本地没有默认卡时从保存的信息获取卡数据
                                card.setId(ObjectStorage.getValue(context,
                                        ObjectStorage.defaultCardIdKey));
                                card.setCardCode(ObjectStorage.getValue(context,
                                        ObjectStorage.cardCodeKey));
                            }
                            req.setCard_id(tempCard.getId());
                            req.setUser_id(ObjectStorage.getUserId(context));

                            // 2.0版本
                            if ("2.0".equals(RequestCloudCousume.ver)) {
                                if (!getCardRsaKey(
                                        tempCard.getCardCode(),
                                        ObjectStorage.getUserId(context))) {
                                    cardcallback.onError(
                                            CloudError.ERR_NULL, "公钥下载失败");
                                    updateCount--;
                                    return;
                                }
                                req.setRandKey(ObjectStorage.getValue(
                                        context,
                                        ObjectStorage.cardRandomCipherKey));
                                req.setRandKeyChk(ObjectStorage.getValue(
                                        context,
                                        ObjectStorage.cardRandomCheckKey));
                            }

                            // 进行Base64编码
                            String trans_file = "";
                            // Same Base64-then-URL encoding of the history as in clean.
                            try {
                                trans_file = URLEncoder
                                        .encode(Base64.encodeToString(
                                                history, Base64.NO_WRAP),
                                                "utf-8");
                            } catch (UnsupportedEncodingException e1) {
                                trans_file = Base64.encodeToString(
                                        history, Base64.NO_WRAP);
                            }
                            req.setTransFile(trans_file);

                            String responseText = conn.postString(req
                                    .toFormString(context));
                            CardUtils.printLog( "上传消费记录");
                            JsonResponseModel resp = JsonResponseModel
                                    .getObject(responseText);
                            // The upload must succeed before the download. On failure the history
                            // stays local and is sent again by the next update call.
                            if (JsonResponseModel.isSuccess(resp)) {
                                CardUtils.printLog("上传消费记录成功，准备下载卡数据");
                                // 下载卡数据
                                ObjectStorage.setToken(context,
                                        resp.getAuth_token());
                                RequestCloudCardDownload req2 = new RequestCloudCardDownload(
                                        ObjectStorage.getAppId(context),
                                        ObjectStorage
                                                .getTerminal(context));
                                req2.setAuth_token(ObjectStorage
                                        .getToken(context));
                                req2.setUser_id(ObjectStorage
                                        .getUserId(context));

                                // 获取当前默认卡片
                                String defaultCardId = CardUtils
                                        .getDefaultCardID(mCardManage,
                                                context);

                                String cardModel = "0";
                                req2.setCard_id(defaultCardId);
                                req2.setCard_model(cardModel);

                                req2.setHard_sign(context);
                                req2.setInstall_time(CardUtils
                                        .getInstallTime(context));

                                // 2.0版本
                                if ("2.0".equals(RequestCloudCardDownload.ver)) {
                                    // Key material is checked again before the download. The
                                    // counter is decremented before this early return so a later
                                    // update is not refused.
                                    if (!getCardRsaKey(
                                            tempCard.getCardCode(),
                                            ObjectStorage
                                                    .getUserId(context))) {
                                        cardcallback.onError(
                                                CloudError.ERR_NULL,
                                                "公钥下载失败");
                                        updateCount--;
                                        return;
                                    }
                                    req2.setRandKey(ObjectStorage.getValue(
                                            context,
                                            ObjectStorage.cardRandomCipherKey));
                                    req2.setRandKeyChk(ObjectStorage
                                            .getValue(
                                                    context,
                                                    ObjectStorage.cardRandomCheckKey));
                                }

                                byte[] cardData = conn.postForBytes(
                                        req2.toFormString(context), cardcallback);
                                CardUtils.printLog("下载消费后数据："
                                        + CardUtils.toHexString(cardData));
                                if (null != cardData) {
                                    try {
                                        CardUtils.printLog("update() carddata download success");
                                        boolean result = false;
                                        if ("2.0".endsWith(JsonRequestModel.ver)) {
                                            byte[] randKey = HexUtils
                                                    .hexString2byte(ObjectStorage
                                                            .getValue(
                                                                    context,
                                                                    ObjectStorage.cardRandomKey));
                                            result = mCardManage
                                                    .updataCard(tempCard,
                                                            cardData, randKey);
                                        } else {
                                            result = mCardManage
                                                    .updataCard(tempCard,
                                                            cardData);
                                        }

                                        if (result) {
                                            CardUtils.printLog("update() updataCard  success");
                                            CardUtils.printLog("下载消费数据后COS更新成功");
                                            // 返回成功
                                            ObjectStorage.setToken(context,
                                                    getTransportationCard(
                                                            tempCard)
                                                            .getToken());
                                            tempCard.setState(State.NORMAL);
                                            cardcallback
                                                    .onSuccess(tempCard);
                                        } else {
                                            CardUtils.printLog("update() updataCard  fail");
                                            tempCard.setState(State.NOACTIVE);
                                            cardcallback.onError(
                                                    CloudError.GEN_FAIL,
                                                    "生成卡数据失败");
                                        }

                                    } catch (Exception e) {
                                        CardUtils.printException(e);
                                        cardcallback.onError(
                                                CloudError.ERR_OTHER,
                                                "创建卡数据异常：" + e.getMessage());
                                    }
                                } else {
                                    cardcallback.onError(
                                            CloudError.ERR_PROCESS,
                                            "卡数据为空");
                                }
                            } else {
                                // The fixed message goes to the callback; the server message, or a
                                // fallback text, is only logged.
                                cardcallback.onError(CloudError.ERR_NULL,
                                        "上传交易失败");
                                CardUtils.printLog("上传交易失败"
                                        + (resp != null ? resp.getResp_msg()
                                        : "请求失败"));
                            }
                            CardUtils.printLog("update()  stop is unlock"
                                    + "=====" + "count: " + getCount());
                            updateCount--;
                        }
                    }));

                }
            }

        } catch (Exception e) {
            if (updateCount > 0) {
                updateCount--;
            }
            cardcallback.onError(CloudError.ERR_NULL, "更新异常");
            CardUtils.printException(e);
        }
        // A return of 0 covers queued work, the synchronous local return and errors already sent
        // to the callback.
        return 0;
    }

    // 圈存
    public synchronized int rechargeCard(final Card card,
                                         final String transInfo, final CardCallback cardcallback) {
        // Requires a non-null card, non-empty transaction info and a non-empty card id. Each
        // failure reports ERR_PARAMS_EMPTY and returns -1 without touching the stopped flag.
        if (card != null && !TextUtils.isEmpty(transInfo)) {
            if (TextUtils.isEmpty(card.getId())) {
                cardcallback.onError(CloudError.ERR_PARAMS_EMPTY, "参数为空");
                return -1;
            }
            // Raised before queuing. It is lowered under lock on the RSA failure return and at the
            // end of the task.
            synchronized (lock) {
                getRuntime().stopped = true;
            }
            CardUtils.printLog( "rechargeCard  stop is true");
            pool.execute(new Thread(new Runnable() {
                @Override
                public void run() {
                    CardUtils.printLog( "rechargeCard  run thread");
                    RequestCloudRecharge req = new RequestCloudRecharge(
                            ObjectStorage.getAppId(context),
                            ObjectStorage.getTerminal(context));
                    req.setUser_id(ObjectStorage.getUserId(context));
                    req.setAuth_token(ObjectStorage.getToken(context));
                    req.setCard_id(card.getId());
                    req.setHard_sign(context);
                    // The recharge request carries the caller's transaction info unchanged. Card
                    // data is downloaded only after the server accepts it.
                    req.setTransInfo(transInfo);
                    String responseText = conn.postString(req
                            .toFormString(context));
                    JsonResponseModel resp = JsonResponseModel
                            .getObject(responseText);
                    if (JsonResponseModel.isSuccess(resp)) {
                        ObjectStorage.setToken(context, resp.getAuth_token());
                        RequestCloudCardDownload req2 = new RequestCloudCardDownload(
                                ObjectStorage.getAppId(context),
                                ObjectStorage.getTerminal(context));
                        req2.setAuth_token(ObjectStorage.getToken(context));
                        req2.setUser_id(ObjectStorage.getUserId(context));
                        // Card model "1" and the card's own id are used here, unlike update and
                        // clean, which send "0" and the id from CardUtils.
                        String cardModel = "1";
                        req2.setCard_id(card.getId());
                        req2.setCard_model(cardModel);
                        req2.setHard_sign(context);
                        req2.setInstall_time(CardUtils.getInstallTime(context));

                        // 2.0版本
                        if ("2.0".equals(RequestCloudCardDownload.ver)) {
                            // Key material is checked only for the download. The recharge request
                            // above is sent without it.
                            if (!getCardRsaKey(card.getCardCode(),
                                    ObjectStorage.getUserId(context))) {
                                cardcallback.onError(CloudError.ERR_NULL,
                                        "公钥下载失败");
                                synchronized (lock) {
                                    getRuntime().stopped = false;
                                }
                                return;
                            }
                            req2.setRandKey(ObjectStorage.getValue(context,
                                    ObjectStorage.cardRandomCipherKey));
                            req2.setRandKeyChk(ObjectStorage.getValue(context,
                                    ObjectStorage.cardRandomCheckKey));
                        }

                        byte[] data = conn.postForBytes(req2.toFormString(context), cardcallback);
                        if (null != data) {
                            try {
                                CardUtils.printLog( "rechargeCard  updatecard====");
                                CardUtils.printLog("充值后下载数据："
                                        + CardUtils.toHexString(data));
                                boolean result = false;
                                if ("2.0".endsWith(JsonRequestModel.ver)) {
                                    byte[] randKey = HexUtils
                                            .hexString2byte(ObjectStorage
                                                    .getValue(context,
                                                            ObjectStorage.cardRandomKey));
                                    result = mCardManage.updataCard(card, data,
                                            randKey);
                                } else {
                                    result = mCardManage.updataCard(card, data);
                                }
                                if (result) {
                                    CardUtils.printLog( "rechargeCard updatecard success ");
                                    ObjectStorage.setToken(context, getTransportationCard(card).getToken());
                                    card.setState(State.NORMAL);
                                    cardcallback.onSuccess(card);
                                } else {
                                    CardUtils.printLog( "rechargeCard updatecard fail ");
                                    card.setState(State.NOACTIVE);
                                    cardcallback.onError(CloudError.GEN_FAIL, "生成卡数据失败");
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                                CardUtils.printException(e);
                                cardcallback.onError(CloudError.ERR_PROCESS,
                                        "参数错误");
                            }
                        } else {
                            cardcallback.onError(CloudError.ERR_PROCESS,
                                    "下载卡数据为空");
                        }

                    } else {
                        // Reports the server message when a response exists, otherwise a fixed
                        // text. The flag is lowered afterwards in both cases.
                        String result = resp != null ? resp.getResp_msg()
                                : "无返回结果";
                        cardcallback.onError(CloudError.ERR_NULL, result);
                    }
                    synchronized (lock) {
                        getRuntime().stopped = false;
                    }
                    CardUtils.printLog( "rechargeCard  Stop unlock");
                }
            }));
        } else {
            cardcallback.onError(CloudError.ERR_PARAMS_EMPTY, "参数为空");
            return -1;
        }
        return 0;
    }

    /**
     * Synchronous request on the calling thread. A null card returns null. A null page or count
     * throws NullPointerException from toString, which this method does not catch.
     */
    public synchronized String getOnLineTransactionList(Card card,
                                                        Integer page, Integer count) {
        if (card == null) {
            return null;
        }
        RequestCloudRecord req = new RequestCloudRecord(
                ObjectStorage.getAppId(context),
                ObjectStorage.getTerminal(context));
        req.setAuth_token(ObjectStorage.getToken(context));
        req.setCard_id(card.getId());
        req.setCount(count.toString());
        req.setPage(page.toString());
        req.setUser_id(ObjectStorage.getUserId(context));
        String responseText = conn.postString(req.toFormString(context));
        JsonResponseModel resp = JsonResponseModel.getObject(responseText);
        // On success it stores the new token and returns the raw detail text. Any other outcome
        // returns null.
        if (JsonResponseModel.isSuccess(resp)) {
            ObjectStorage.setToken(context, resp.getAuth_token());
            return resp.getResponse_detail();
        }
        return null;
    }

    // 获取快码二维码数据(带密匙)
    public synchronized QrCodeData getSecCheckQrCodeData(String cardCode,
                                                         String offlineCount, String offlineMoney, String onLineMoney,
                                                         QrcodeDataCallback qrcodeDataCallback) {
        // Same as the full variant with checkOnline set to true.
        return getSecCheckQrCodeData(cardCode, offlineCount, offlineMoney,
                onLineMoney, qrcodeDataCallback, true);
    }

    // 获取快码二维码数据(带密匙)
    public synchronized QrCodeData getSecCheckQrCodeData(String cardCode,
                                                         String offlineCount, String offlineMoney, String onLineMoney,
                                                         QrcodeDataCallback qrcodeDataCallback, boolean checkOnline) {
        // The key-bearing variant passes "04" to setSecurityCheck and the plain variant passes
        // "00", each right before the same getQrcodeData call.
        setSecurityCheck("04");
        return mQrStrCode.getQrcodeData(cardCode, offlineCount, offlineMoney, onLineMoney,
                qrcodeDataCallback, checkOnline);
    }

    // 获取快码二维码数据(不带密匙)
    public synchronized QrCodeData getQrcodeDate(String cardCode,
                                                 String offlineCount, String offlineMoney, String onLineMoney,
                                                 QrcodeDataCallback qrcodeDataCallback) {
        // Same as the full variant with checkOnline set to true.
        return getQrcodeDate(cardCode, offlineCount, offlineMoney, onLineMoney,
                qrcodeDataCallback, true);
    }

    // 获取快码二维码数据(不带密匙)
    public synchronized QrCodeData getQrcodeDate(String cardCode,
                                                 String offlineCount, String offlineMoney, String onLineMoney,
                                                 QrcodeDataCallback qrcodeDataCallback, boolean checkOnline) {
        setSecurityCheck("00");
        return mQrStrCode.getQrcodeData(cardCode, offlineCount, offlineMoney, onLineMoney,
                qrcodeDataCallback, checkOnline);
    }

    // 自定义二维码明文获取二维码
    public synchronized String getQrcodeString(String qrcodeString, String id,
                                               String term, QrcodeCallback qrcodestringcallback) {
        // Delegates the caller's plain text, id and terminal to the string QR manager and returns
        // its result.
        return mQrStrCode.getQrCodeStr(qrcodeString, id, term, qrcodestringcallback);
    }

    // 手工处理二维码
    public void setManualQrcode(String qrstrcode, String customerId,
                                String termnator) {
        // Not synchronized, unlike the other QR entry points; it forwards straight to the string
        // QR manager.
        mQrStrCode.setManualQrcode(qrstrcode, customerId, termnator);
    }

    // 设置实时验证
    public synchronized void setSecurityCheck(String key) {
        mQrStrCode.setSecurityCheck(key);
    }

    // 二维码注册
    public synchronized void applyQrCode(final String customerId,
                                         final String cardType, final String cardCode,
                                         final QrcodeOpenCallback listener) {
        // Validates the customer id, then the card type and code, synchronously, reporting
        // ERR_NULL for the first one missing. Otherwise it queues the request and reports later on
        // the executor thread.
        try {
            if (TextUtils.isEmpty(customerId)) {
                listener.onError(CloudError.ERR_NULL, "用户号为空");
            } else if (TextUtils.isEmpty(cardType)
                    || TextUtils.isEmpty(cardCode)) {
                listener.onError(CloudError.ERR_NULL, "cardType或cardCode为空");
            } else {
                pool.execute(new Thread(new Runnable() {
                    @Override
                    public void run() {
                        // 请求参数
                        ReqQrcodeOpenAccount req = new ReqQrcodeOpenAccount(
                                ObjectStorage.getAppId(context),
                                ObjectStorage.getTerminal(context));
                        req.setCard_code(cardCode);
                        req.setCard_type(cardType);
                        req.setCustomerId(customerId);
                        String responseText = conn.postString(req
                                .toFormString(context));
                        JsonResponseModel resp = JsonResponseModel
                                .getObject(responseText);
                        if (JsonResponseModel.isSuccess(resp)) {
                            if (resp != null) {
                                try {
                                    // The detail must be JSON with accountNo and uid. A missing
                                    // key or malformed text makes getString or the constructor
                                    // throw JSONException, which is reported as ERR_JSON.
                                    JSONObject jo = new JSONObject(
                                            resp.getResponse_detail());
                                    String accountNo = jo
                                            .getString("accountNo");
                                    String uid = jo.getString("uid");
                                    RespQrCodeOpenAccount respQrcodeR = new RespQrCodeOpenAccount();
                                    respQrcodeR.setAccountNo(accountNo);
                                    respQrcodeR.setUid(uid);
                                    listener.onSuccess(respQrcodeR);
                                } catch (JSONException e) {
                                    listener.onError(CloudError.ERR_JSON, "JSON解析异常："
                                            + e.getMessage());
                                    e.printStackTrace();
                                    CardUtils.printException(e);
                                }
                            }
                        } else {
                            if (resp != null)
                                listener.onError(CloudError.ERR_NULL,
                                        resp.getResp_msg());
                            else
                                listener.onError(CloudError.ERR_NULL, "请求失败");
                        }
                    }
                }));
            }
        } catch (Exception e) {
            listener.onError(CloudError.ERR_OTHER, "二维码注册异常："
                    + e.getMessage());
            CardUtils.printException(e);
        }

    }

    // 获取标识+客户号+时间+签名加密字串
    public synchronized void getOnlineQrcodeStr(String cardCode,
                                                String offlineCount, String offlineMoney, String onLineMoney,
                                                QrcodeCallback qrcode) {
        // Forwards all arguments to the QR manager; results come only through its callback.
        mQrCode.getOnlineQrcode(cardCode, offlineCount, offlineMoney,
                onLineMoney, qrcode);
    }

    // 获取二维码线下开卡的二维码字串
    public synchronized void getOfflineQrcodeStr(String cardCode,
                                                 String md5methond, String orderNO, String qrCodeType,
                                                 QrcodeCallback qrcode) {
        // Forwards the offline-card request to the QR manager unchanged.
        mQrCode.getOfflineQrcode(cardCode, md5methond, orderNO, qrCodeType,
                qrcode);
    }

    // 二维码线下充值
    public synchronized void qrCodeAccountRecharge(String cardCode,
                                                   String qrcode, String effectMark, String money, String date,
                                                   QrcodeCallback qrcoderecharge) {
        // Forwards the recharge arguments to the QR manager unchanged.
        mQrCode.qrCodeAccountRecharge(cardCode, qrcode, effectMark, money,
                date, qrcoderecharge);
    }

    /**
     * 获取RSA公钥
     */
    private synchronized boolean getCardRsaKey(String cardCode, String userId) {
        // Returns true straight away when all four cached values are non-empty. Otherwise it
        // fetches the public key, makes a new random key, encrypts it, derives a check value and
        // saves all four. Because the method is synchronized on the instance, an executor-thread
        // call waits while any other synchronized method holds the monitor.
        try {
            // 本地已有数据
            String cardRsaKey = ObjectStorage.getValue(context,
                    ObjectStorage.cardRsaKeyKey);
            String cardRandomKey = ObjectStorage.getValue(context,
                    ObjectStorage.cardRandomKey);
            String cardRandomCipherKey = ObjectStorage.getValue(context,
                    ObjectStorage.cardRandomCipherKey);
            String cardRandomCheckKey = ObjectStorage.getValue(context,
                    ObjectStorage.cardRandomCheckKey);
            // If any one of the four values is empty, all four are regenerated together, so a
            // partial cache never mixes values from different runs.
            if (TextUtils.isEmpty(cardRsaKey) || TextUtils.isEmpty(cardRandomKey) || TextUtils.isEmpty(cardRandomCipherKey) || TextUtils.isEmpty(cardRandomCheckKey)) {
                // 请求工具类
                ReqCloudCardRsaKey req = new ReqCloudCardRsaKey(ObjectStorage.getAppId(context), ObjectStorage.getTerminal(context));
                req.setCard_code(cardCode);
                req.setUser_id(userId);
                String responsePublicKey = conn.postString(req.toFormString(context));
                JsonResponseModel resp = JsonResponseModel.getObject(responsePublicKey);
                if (JsonResponseModel.isSuccess(resp)) {
                    try {
                        JSONObject jsonObject = new JSONObject(resp.getResponse_detail());
                        String publicKeyCiphertext = jsonObject.getString("PbKey");

                        String orginKey = "0000000000000000";
                        //生成随机因子
                        String randomKey = RSAUtil.generateConformOddCheckHex(16);
                        // The random key is encrypted with the downloaded public key. The
                        // resulting cipher text is what requests send as RandKey.
                        String randomCipherKey = RSAUtil.getCipher(randomKey, publicKeyCiphertext);
                        // The fixed constant and the random key, both decoded from hex, go through
                        // 3DES ECB. The hex of the result is sent as RandKeyChk.
                        String randomCipheCheckKey = HexUtils.byte2hexString(DesUtils.encryptBy3DesEcb(HexUtils.hexString2byte(orginKey), HexUtils.hexString2byte(randomKey)));
                        ObjectStorage.setValue(context, ObjectStorage.cardRsaKeyKey, publicKeyCiphertext);
                        ObjectStorage.setValue(context, ObjectStorage.cardRandomKey, randomKey);
                        ObjectStorage.setValue(context, ObjectStorage.cardRandomCipherKey, randomCipherKey);
                        ObjectStorage.setValue(context, ObjectStorage.cardRandomCheckKey, randomCipheCheckKey);

                    } catch (JSONException e) {
                        e.printStackTrace();
                        CardUtils.printException(e);
                        // A detail without PbKey or with malformed JSON returns false before
                        // anything is stored, so the cache stays as it was.
                        return false;
                    }
                    CardUtils.printLog("公钥下载成功");
                    return true;
                } else {
                    CardUtils.printLog("公钥下载失败");
                    return false;
                }
            }
            CardUtils.printLog("公钥取本地数据");
            return true;
        } catch (Exception e) {
            CardUtils.printException(e);
        }
        return false;
    }

    public synchronized String getCosVer() {
        // Hex form of the version bytes read from CardManage. The constructor takes the character
        // at index 1 of this string.
        return CardUtils.toHexString(mCardManage.getCosVer());
    }

    public synchronized String getOfflineQrcodeStrNFC() {
        // Returns whatever NFC QR string the QR manager produces, with no checks of its own.
        return mQrCode.getNFCQrString();
    }

}
