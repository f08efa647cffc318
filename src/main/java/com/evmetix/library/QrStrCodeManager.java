/*
 * Builds a card QR code string in two stages: getQrcodeData obtains and caches a certificate and
 * its key from the server, then getQrCodeStr joins the cached certificate, a MAC and
 * caller-supplied fields into a Base64 string prefixed with "IC". The static switchType, set at
 * the start of getQrcodeData, picks which ObjectStorage slot (plain or Sec-prefixed) every later
 * step reads and writes, so getQrCodeStr uses the slot chosen by the most recent getQrcodeData.
 * For the new type the chain is getQrcodeData, then requestRsaKey only when stored random-key
 * material is missing, then requestCertAndKey, then requestCert, with network calls on the shared
 * executor. The old type stores the returned terKey as is, while the new type stores an encrypted
 * key that getQrCodeStr decrypts with the stored random key.
 */
package com.evmetix.library;

import android.content.Context;
import android.text.TextUtils;

import cn.com.brivotia.mobile.android.util.Base64;

import com.evmetix.library.callback.QrcodeCallback;
import com.evmetix.library.callback.QrcodeDataCallback;
import com.evmetix.library.model.QrCodeData;
import com.evmetix.library.model.net.JsonResponseModel;
import com.evmetix.library.model.net.ReqQrcodeRsaKey;
import com.evmetix.library.model.net.RequestCloudQrcodeCa;
import com.evmetix.library.utils.DesUtils;
import com.evmetix.library.utils.HexUtils;
import com.evmetix.library.utils.MacUtils;
import com.evmetix.library.utils.RSAUtil;

import java.security.GeneralSecurityException;
import java.util.concurrent.ExecutorService;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 生成二维码字符串
 */
class QrStrCodeManager {


    /**
     * Slot selector: 0 uses the plain cert, terKey and random-key entries, 1 uses the Sec-prefixed
     * ones. It is static, so every instance shares it, and it is recomputed only in getQrcodeData;
     * until then it stays 0, which is also what the default branch in getQrCodeStr falls back to.
     */
    private static int switchType = 0;

    /**
     * 本类全局context
     */
    private Context context;

    /**
     * 本类全局线程池
     */
    private ExecutorService executor;

    /**
     * 本类的请求管理器
     */
    private NetController netController;

    /**
     * 全局请求密钥callback
     */
    private QrcodeDataCallback dataCallback;

    /**
     * 初始化QrStrCodeManager模块
     *
     * @param context     全局context
     * @param excutor     全局线程池
     * @param netController 请求管理器
     */
    QrStrCodeManager(Context context, ExecutorService excutor, NetController netController) {
        this.context = context;
        this.executor = excutor;
        this.netController = netController;
    }


    /**
     * 请求二维码密钥
     *
     * @param uid      用户UID
     * @param callback 请求二维码字符串的callback
     * @param isOldType 是否是旧版，旧版为：true
     * @return 始终返回null，结果通过callback返回
     */
    @SuppressWarnings({"TryFinallyCanBeTryWithResources", "ConstantConditions"})
    QrCodeData getQrcodeData(final String card_code, final String mobile, String uid, final String customerId, final QrcodeDataCallback callback, final boolean isOldType) {
        // Replaced on every call, so any request still running from an earlier call reports to the
        // newest callback. The new-type chain (requestRsaKey, requestCertAndKey, requestCert)
        // reports only through this field, not through the parameter.
        dataCallback = callback;
        // Fixes the storage slot for this whole request chain and for later getQrCodeStr calls,
        // because the background tasks read switchType when they run rather than capturing it now.
        if (CardUtils.ishaveSecurityCheck(context)){
            switchType = 1;
        }else {
            switchType = 0;
        }
        // Clears any manual line and station set earlier, so a manual AD segment survives only if
        // setManualQrcode is called after this method; otherwise getQrCodeStr falls back to the
        // security flag.
        ObjectStorage.setValue(context, ObjectStorage.manualStationLineKey, "");
        ObjectStorage.setValue(context, ObjectStorage.manualStationKey, "");

        try{
            CardUtils.printLog("isOldType==" + isOldType);
            if (isOldType) {
                // getQrCodeStr reads this "isOldTyoe" value back to decide whether the stored key
                // has to be decrypted first, so it must be written under exactly this key on both
                // branches.
                ObjectStorage.setValue(context, "isOldTyoe", "true");
                // Reuses the cached certificate only when the active slot holds a non-empty cert
                // and CardUtils.isValidate accepts its stored expiry field; unlike requestCert,
                // the old type does not check for a "02" version prefix.
                if ((switchType == 0 && ObjectStorage.getCert(context).length() != 0 && CardUtils.isValidate(
                        ObjectStorage.getCertUselessTime(context)))
                        || (switchType == 1 && ObjectStorage.getSecCert(context).length() != 0 && CardUtils.isValidate(
                        ObjectStorage.getSecCertUselessTime(context)))
                        ) {
                    switch (switchType){
                        case 0:
                            // On a cache hit the callback runs synchronously on the caller's
                            // thread, while a cache miss answers later from an executor thread;
                            // callers must handle both.
                            callback.onSuccess(CardUtils.getQrcodeDataByCert(ObjectStorage.getCert(context)));
                            break;
                        case 1:
                            callback.onSuccess(CardUtils.getQrcodeDataByCert(ObjectStorage.getSecCert(context)));
                            break;
                    }
                }else {
                    // Network I/O runs on the shared executor; exceptions thrown inside this
                    // Runnable are not caught by the surrounding try, only the JSONException
                    // handled below.
                    executor.execute(new Thread(new Runnable() {
                        @Override
                        public void run() {
                            RequestCloudQrcodeCa request = new RequestCloudQrcodeCa(ObjectStorage.getAppId(context), ObjectStorage.getTerminal(context));
                            if (CardUtils.ishaveSecurityCheck(context)){
                                // This is read again inside the task, so a security flag changed
                                // between the call and the task run changes the API name but not
                                // the slot already fixed in switchType.
                                request.setApiName("cloud_security_code_certAndkey");
                            }
                            request.setAuth_token(ObjectStorage.getToken(context));
                            request.setMobile(mobile);
                            request.setCard_code(card_code);
                            request.setCustomerId(customerId);
                            request.setUid(uid);
                            // Card code "0003" requests scope "0007"; any other code, including
                            // null, requests scope "0003". The same mapping is repeated in every
                            // request builder below.
                            if ("0003".equals(card_code)) {
                                request.setScope("0007");
                            } else {
                                request.setScope("0003");
                            }
                            JsonResponseModel response = JsonResponseModel.getObject(netController.postString(request.toFormString(context)));
                            if (JsonResponseModel.isSuccess(response)) {
                                JSONObject responseJsonObject;
                                try {
                                    responseJsonObject = new JSONObject(response.getResponse_detail());
                                    // getString throws JSONException when "cert" or "terKey" is
                                    // absent, which lands in the catch below instead of storing
                                    // partial data.
                                    String cert1 = responseJsonObject.getString("cert");
                                    String terKey1 = responseJsonObject.getString("terKey");
                                    // Characters 38 to 45 of the cert, eight hex characters, are
                                    // stored as the expiry that isValidate checks on the next
                                    // call; a cert shorter than 46 characters throws
                                    // StringIndexOutOfBoundsException here.
                                    String certTimeout=cert1.substring(38, 46);
                                    switch (switchType){
                                        case 0:
                                            ObjectStorage.setCert(context, cert1);
                                            ObjectStorage.setTerKey(context, terKey1);
                                            ObjectStorage.setCertUselessTime(context, certTimeout);
                                            break;
                                        case 1:
                                            ObjectStorage.setSecCert(context, cert1);
                                            ObjectStorage.setSecTerKey(context, terKey1);
                                            ObjectStorage.setSecCertUselessTime(context, certTimeout);
                                            break;
                                    }

                                    // The callback gets data parsed from the freshly received
                                    // cert, not a reread of storage, so it does not depend on the
                                    // writes above.
                                    callback.onSuccess(CardUtils.getQrcodeDataByCert(cert1));
                                } catch (JSONException e) {
                                    CardUtils.printException(e);
                                    callback.onError(CloudError.ERR_NULL, "JSON解析异常");
                                    e.printStackTrace();
                                }


                            } else {
                                // A null response model means the request or parsing produced
                                // nothing, so a generic message is used instead of the server's
                                // resp_msg.
                                callback.onError(CloudError.ERR_NULL, response == null ? "请求失败" : response.getResp_msg());
                            }
                        }
                    }));

                }

            } else {
                ObjectStorage.setValue(context, "isOldTyoe", "false");
                // New type: if the random key, its RSA cipher and its check value are all stored
                // for this slot, the RSA exchange is skipped and the stored cipher and check value
                // are sent straight to requestCert.
                if (switchType == 0){
                    // Any one of the three values missing forces a fresh key exchange; requestCert
                    // blanks all three after a failed request, which routes the next call back
                    // here.
                    if (TextUtils.isEmpty(ObjectStorage.getValue(context, ObjectStorage.randomCipherKey))
                            || TextUtils.isEmpty(ObjectStorage.getValue(context, ObjectStorage.qrCodeRandomKey))
                            || TextUtils.isEmpty(ObjectStorage.getValue(context, ObjectStorage.checkValueKey)))
                        requestRsaKey(mobile, card_code, customerId, uid);
                    else {
                        String randomCipherValue = ObjectStorage.getValue(context, ObjectStorage.randomCipherKey);
                        String checkValueValue = ObjectStorage.getValue(context, ObjectStorage.checkValueKey);
                        // Unlike the old type and requestCertAndKey, this request does not set the
                        // security API name even though switchType is 0 here.
                        RequestCloudQrcodeCa requestCloudQrcodeCa = new RequestCloudQrcodeCa(ObjectStorage.getAppId(context), ObjectStorage.getTerminal(context));
                        requestCloudQrcodeCa.setAuth_token(ObjectStorage.getToken(context));
                        requestCloudQrcodeCa.setMobile(mobile);
                        requestCloudQrcodeCa.setCard_code(card_code);
                        requestCloudQrcodeCa.setCustomerId(customerId);
                        requestCloudQrcodeCa.setUid(uid);
                        if ("0003".equals(card_code)) {
                            requestCloudQrcodeCa.setScope("0007");
                        } else {
                            requestCloudQrcodeCa.setScope("0003");
                        }
                        // The server needs the same cipher and check value that were produced when
                        // the stored random key was generated, so the key it returns can be
                        // decrypted and checked with that stored random key.
                        requestCloudQrcodeCa.setRandomCipher(randomCipherValue);
                        requestCloudQrcodeCa.setCheckValue(checkValueValue);
                    CardUtils.printLog("校验值==" + checkValueValue);
                        // requestCert may still answer from the cached cert without any network
                        // call if the stored cert is valid and starts with "02".
                        requestCert(requestCloudQrcodeCa);
                    }
                }else if(switchType == 1){
                    // Same cached-material check as the plain branch, but on the Sec-prefixed
                    // entries that the security mode uses.
                    if (TextUtils.isEmpty(ObjectStorage.getValue(context, ObjectStorage.secRandomCipherKey))
                            || TextUtils.isEmpty(ObjectStorage.getValue(context, ObjectStorage.secQrCodeRandomKey))
                            || TextUtils.isEmpty(ObjectStorage.getValue(context, ObjectStorage.secCheckValueKey)))
                        requestRsaKey(mobile, card_code, customerId, uid);
                    else {
                        String randomCipherValue = ObjectStorage.getValue(context, ObjectStorage.secRandomCipherKey);
                        String checkValueValue = ObjectStorage.getValue(context, ObjectStorage.secCheckValueKey);
                        // The security API name is not set here, only in requestCertAndKey and in
                        // the old-type path.
                        RequestCloudQrcodeCa requestCloudQrcodeCa = new RequestCloudQrcodeCa(ObjectStorage.getAppId(context), ObjectStorage.getTerminal(context));
                        requestCloudQrcodeCa.setAuth_token(ObjectStorage.getToken(context));
                        requestCloudQrcodeCa.setMobile(mobile);
                        requestCloudQrcodeCa.setCard_code(card_code);
                        requestCloudQrcodeCa.setCustomerId(customerId);
                        requestCloudQrcodeCa.setUid(uid);
                        if ("0003".equals(card_code)) {
                            requestCloudQrcodeCa.setScope("0007");
                        } else {
                            requestCloudQrcodeCa.setScope("0003");
                        }
                        requestCloudQrcodeCa.setRandomCipher(randomCipherValue);
                        requestCloudQrcodeCa.setCheckValue(checkValueValue);
                        CardUtils.printLog("校验值==" + checkValueValue);
                        requestCert(requestCloudQrcodeCa);
                    }
                }

            }
        }catch (Exception e){
            // Catches only failures on the calling thread, such as a null stored cert on the cache
            // check; failures in executor tasks report through their own handlers.
            callback.onError(CloudError.ERR_OTHER, "获取二维码数据异常：" + e.getMessage());
            CardUtils.printException(e);
        }
        // The result is delivered only through the callback; the return value is null on every
        // path.
        return null;
    }

    /**
     * 本地随机密钥、密文或校验值为空时调用，获取服务器RSA公钥后继续申请证书
     *
     * @param mobile
     * @param card_code
     * @param customerId
     * @param uid
     */
    private void requestRsaKey(final String mobile, final String card_code, final String customerId, final String uid) {
        // Fetches the server public key in the background, then continues the chain on the same
        // worker thread through requestCertAndKey.
        executor.execute(new Thread(new Runnable() {
            @Override
            public void run() {
                ReqQrcodeRsaKey reqQrcodeRSAKey = new ReqQrcodeRsaKey(ObjectStorage.getAppId(context), ObjectStorage.getTerminal(context));
                JsonResponseModel responseModel = JsonResponseModel.getObject(netController.postString(reqQrcodeRSAKey.toFormString(context)));
                if (JsonResponseModel.isSuccess(responseModel)) {
                    try {
                        JSONObject responseJsonObject = new JSONObject(responseModel.getResponse_detail());

                        // 响应中必须包含这些字段，缺失时抛出JSONException
                        responseJsonObject.getString("len");
                        // Only "key" is used; "len" and "checkValue" are read just so a response
                        // missing them fails with JSONException and reports "异常中断" rather than
                        // continuing.
                        String key = responseJsonObject.getString("key");
                        responseJsonObject.getString("checkValue");
                        requestCertAndKey(key, mobile, card_code, customerId, uid);
                    } catch (JSONException e) {
                        dataCallback.onError(CloudError.ERR_NULL, "异常中断");
                    }
                } else {
                    String errorMsg = responseModel == null ? "请求失败" : responseModel.getResp_msg();
                    // No RSA key means no cert request at all, so the chain ends here with an
                    // error through the shared dataCallback.
                    dataCallback.onError(CloudError.ERR_NULL, errorMsg);

                }
            }
        }));
    }

    /**
     * 生成随机密钥并用服务器RSA公钥加密，保存后申请二维码证书与密钥
     *
     * @param publicKey  服务器RSA公钥
     * @param mobile     用户手机号
     * @param card_code  要绑定的应用场景
     * @param customerId 卡商ID
     * @param uid        UID
     */
    @SuppressWarnings("All")
    private void requestCertAndKey(final String publicKey, final String mobile, final String card_code, final String customerId, final String uid) {
        //获取接口二维码数据需要的密钥
        CardUtils.print("保存公钥" + publicKey);
        // The random key generated here becomes the secret shared with the server: it is sent
        // RSA-encrypted and later used to decrypt the userSubKey returned by requestCert.
        final String randomKey = RSAUtil.generateConformOddCheckHex(16);

        // RSAUtil.getCipher returns hex, which is turned into bytes and Base64-encoded because the
        // request carries the cipher in Base64.
        String re = RSAUtil.getCipher(randomKey, publicKey);
        //获取需要请求云端的字节串
        final String encode = Base64.encode(HexUtils.hexString2byte(re));
        byte[] tempBytes = new byte[0];
        try {
            // The check value is derived by passing the fixed zero hex block and the random key to
            // DesUtils.encryptBy3DesEcb; requestCert repeats the same derivation on the returned
            // key to compare against the server's checkValue.
            tempBytes = DesUtils.encryptBy3DesEcb(HexUtils.hexString2byte("00000000000000000000000000000000"), HexUtils.hexString2byte(randomKey));
        } catch (GeneralSecurityException ex) {
            dataCallback.onError(CloudError.ERR_NULL, "加密异常中断");
            ex.printStackTrace();
        }
        // Keeps the first 16 hex characters, that is 8 bytes, of the encryption result as the
        // check value sent to the server.
        final String checkValue = HexUtils.byte2hexString(tempBytes).substring(0, 16);
        // When encoding failed nothing is stored, so the three stored values stay empty and the
        // next getQrcodeData call repeats the RSA exchange.
        if (encode == null) {
            dataCallback.onError(CloudError.ERR_NULL, "RSA异常中断");
        } else {
            switch (switchType){
                case 0:
                    // Storing all three values before the request lets later getQrcodeData calls
                    // skip requestRsaKey, and gives requestCert and getQrCodeStr the random key
                    // needed for decryption.
                    ObjectStorage.setValue(context, ObjectStorage.qrCodeRandomKey, randomKey);
                    ObjectStorage.setValue(context, ObjectStorage.randomCipherKey, encode);
                    ObjectStorage.setValue(context, ObjectStorage.checkValueKey, checkValue);
                    break;
                case 1:
                    ObjectStorage.setValue(context, ObjectStorage.secQrCodeRandomKey, randomKey);
                    ObjectStorage.setValue(context, ObjectStorage.secRandomCipherKey, encode);
                    ObjectStorage.setValue(context, ObjectStorage.secCheckValueKey, checkValue);
                    break;
            }


            RequestCloudQrcodeCa requestCloudQrcodeCa = new RequestCloudQrcodeCa(ObjectStorage.getAppId(context), ObjectStorage.getTerminal(context));
            requestCloudQrcodeCa.setAuth_token(ObjectStorage.getToken(context));
            requestCloudQrcodeCa.setMobile(mobile);
            requestCloudQrcodeCa.setCard_code(card_code);
            requestCloudQrcodeCa.setCustomerId(customerId);
            requestCloudQrcodeCa.setUid(uid);
            if ("0003".equals(card_code)) {
                requestCloudQrcodeCa.setScope("0007");
            } else {
                requestCloudQrcodeCa.setScope("0003");
            }
            // Only this path and the old-type path switch to the security API name; the
            // cached-material path in getQrcodeData leaves it unset.
            if (CardUtils.ishaveSecurityCheck(context)){
                requestCloudQrcodeCa.setApiName("cloud_security_code_certAndkey");
            }
            requestCloudQrcodeCa.setRandomCipher(encode);
            requestCloudQrcodeCa.setCheckValue(checkValue);
            CardUtils.printLog("校验值==" + checkValue);
            // Runs on the executor thread that fetched the RSA key, so a cache hit inside
            // requestCert invokes the callback on that worker thread.
            requestCert(requestCloudQrcodeCa);
        }
    }


    /**
     * 发送请求获取 二维码密钥
     *
     * @param requestCloudQrcodeCa 请求网络请求模型模型
     */
    private void requestCert(final RequestCloudQrcodeCa requestCloudQrcodeCa) {
        // Skips the server when the active slot has a non-empty cert, isValidate accepts its
        // stored expiry, and the cert begins with "02"; a cert without that prefix is always
        // re-requested.
        if ((switchType == 0 && ObjectStorage.getCert(context).length() != 0
                && CardUtils.isValidate(ObjectStorage.getCertUselessTime(context))&&"02".equals(ObjectStorage.getCert(context).substring(0,2)))
                ||(switchType == 1 && ObjectStorage.getSecCert(context).length() != 0
                && CardUtils.isValidate(ObjectStorage.getSecCertUselessTime(context))&&"02".equals(ObjectStorage.getSecCert(context).substring(0,2)))
                ) {

            //证书不过期就不在请求服务器
            switch (switchType){
                case 0:
                    String cert = ObjectStorage.getCert(context);
                    dataCallback.onSuccess(CardUtils.getQrcodeDataByCert(cert));
                    break;
                case 1:
                    String secCert = ObjectStorage.getSecCert(context);
                    dataCallback.onSuccess(CardUtils.getQrcodeDataByCert(secCert));
                    break;
            }

        }else {
            // The request and all storage writes for the new type happen on this executor task;
            // the chosen slot is read from switchType when the task runs.
            executor.execute(new Runnable() {
                @Override
                public void run() {
                    JsonResponseModel response = JsonResponseModel.getObject(netController.postString(requestCloudQrcodeCa.toFormString(context)));



                    if (JsonResponseModel.isSuccess(response)) {
                        try {
                            JSONObject responseJsonObject = new JSONObject(response.getResponse_detail());
                            // All four fields are required; a missing one throws JSONException and
                            // nothing is stored.
                            String checkValue = responseJsonObject.getString("checkValue");
                            String cert = responseJsonObject.getString("cert");
                            String userSubKey = responseJsonObject.getString("userSubKey");
                            String accKey = responseJsonObject.getString("acckey");

                            // Empty defaults so a decryption failure leads to a mismatch with
                            // checkValue below instead of an uninitialised value.
                            String returnKeyHex = "";
                            byte[] returnKey = new byte[0];
                            try {
                                switch (switchType){
                                    case 0:
                                        // userSubKey comes back encrypted under the random key
                                        // this client generated; decrypting it with the stored
                                        // random key of the active slot recovers the key itself.
                                        returnKey = DesUtils.decryptBy3DesEcb(HexUtils.hexString2byte(userSubKey), HexUtils.hexString2byte(ObjectStorage.getValue(context, ObjectStorage.qrCodeRandomKey)));//主密钥秘钥解密
                                        break;
                                    case 1:
                                        returnKey = DesUtils.decryptBy3DesEcb(HexUtils.hexString2byte(userSubKey), HexUtils.hexString2byte(ObjectStorage.getValue(context, ObjectStorage.secQrCodeRandomKey)));//主密钥秘钥解密
                                        break;
                                }

                                returnKeyHex = HexUtils.byte2hexString(returnKey);

                                // Same derivation as in requestCertAndKey: the fixed zero block
                                // and the decrypted key go through encryptBy3DesEcb and the first
                                // 16 hex characters are kept, which must equal the server's
                                // checkValue.
                                returnKey = DesUtils.encryptBy3DesEcb(HexUtils.hexString2byte("00000000000000000000000000000000"), HexUtils.hexString2byte(returnKeyHex));
                                returnKeyHex = HexUtils.byte2hexString(returnKey).substring(0, 16);
                            } catch (GeneralSecurityException e) {
                                e.printStackTrace();
                                dataCallback.onError(CloudError.ERR_NULL, "解密异常中断");
                                returnKeyHex = "";
                            }

                            // Characters 38 to 45, eight hex characters, are stored as the expiry
                            // for the cache check in requestCert and getQrcodeData.
                            String certTimeOut = cert.substring(38, 46);
                            // A matching check value shows both sides hold the same random key;
                            // only then are the cert and keys saved, otherwise the stored state is
                            // left untouched.
                            if (returnKeyHex.equals(checkValue)) {
                                //获取到密钥保存在本地
                                switch (switchType){
                                    case 0:
                                        ObjectStorage.setCert(context, cert);
                                        // The still-encrypted userSubKey is stored as terKey;
                                        // getQrCodeStr decrypts it with the stored random key when
                                        // isOldTyoe is "false".
                                        ObjectStorage.setTerKey(context, userSubKey);
                                        ObjectStorage.setAccKey(context, accKey);
                                        ObjectStorage.setCertUselessTime(context, certTimeOut);
                                        break;
                                    case 1:
                                        ObjectStorage.setSecCert(context, cert);
                                        ObjectStorage.setSecTerKey(context, userSubKey);
                                        ObjectStorage.setSecAccKey(context, accKey);
                                        ObjectStorage.setSecCertUselessTime(context, certTimeOut);
                                        break;
                                }

                                dataCallback.onSuccess(CardUtils.getQrcodeDataByCert(cert));
                            } else {
                                //返回的校验值与本地的校验值不同
                                dataCallback.onError(CloudError.ERR_CRC, "校验值错误");
                            }

                        } catch (JSONException e) {
                            CardUtils.printException(e);
                            dataCallback.onError(CloudError.ERR_NULL, "JSON解析异常");
                            e.printStackTrace();
                        }
                    } else {
                        //保存再本地的秘钥值至空,表示生成二维码秘钥没有申请完成
                        switch (switchType){
                            // Blanking the random key, cipher and check value makes the next
                            // getQrcodeData call perform a fresh RSA exchange instead of resending
                            // material the server rejected.
                            case 0:
                                ObjectStorage.setValue(context, ObjectStorage.qrCodeRandomKey, "");
                                ObjectStorage.setValue(context, ObjectStorage.randomCipherKey, "");
                                ObjectStorage.setValue(context, ObjectStorage.checkValueKey, "");
                                break;
                            case 1:
                                ObjectStorage.setValue(context, ObjectStorage.secQrCodeRandomKey, "");
                                ObjectStorage.setValue(context, ObjectStorage.secRandomCipherKey, "");
                                ObjectStorage.setValue(context, ObjectStorage.secCheckValueKey, "");
                                break;
                        }
                        dataCallback.onError(CloudError.ERR_NULL, response == null ? "请求失败" : response.getResp_msg());
                    }
                }
            });
        }
    }

    /**
     * 生成二维码字符串
     *
     * @param vtNumHex   验证时间戳（确定为8位十六进制字串）
     * @param balanceHex 余额（确定是8位十六进制，不足8位补0）
     * @param payType    支付类型（确定是6位，默认：000000）
     * @param callback   回调
     * @return 始终返回null，二维码字符串通过callback返回
     */
    String getQrCodeStr(String vtNumHex, String balanceHex, String payType, QrcodeCallback callback) {

        // Each field must have its exact hex length, for example balanceHex "000003E8" passes
        // while "3E8" fails; only the first failing check is reported.
        if (vtNumHex.length() != 8) {
            callback.onError(CloudError.ERR_Length, "验证时间戳输入有误");
        } else if (balanceHex.length() != 8) {
            callback.onError(CloudError.ERR_Length, "用户余额输入有误");
        } else if (payType.length() != 6) {
            callback.onError(CloudError.ERR_Length, "支付类型有误");
        } else {
            String cert = "";
            String terKey = "";
            String randomKey = "";

            // Reads the slot selected by the last getQrcodeData call; the default branch matches
            // case 0 for any other value.
            switch (switchType){
                case 0:
                    cert = ObjectStorage.getCert(context);
                    terKey = ObjectStorage.getTerKey(context);
                    randomKey = ObjectStorage.getValue(context, ObjectStorage.qrCodeRandomKey);
                    break;
                case 1:
                    cert = ObjectStorage.getSecCert(context);
                    terKey = ObjectStorage.getSecTerKey(context);
                    randomKey = ObjectStorage.getValue(context, ObjectStorage.secQrCodeRandomKey);
                    break;
                default:
                    cert = ObjectStorage.getCert(context);
                    terKey = ObjectStorage.getTerKey(context);
                    randomKey = ObjectStorage.getValue(context, ObjectStorage.qrCodeRandomKey);
                    break;
            }

            // Reads only the version prefix for logging; it also throws when the stored cert is
            // empty, for example when getQrCodeStr is called before any cert was obtained.
            String c = cert.substring(0, 2);
            CardUtils.print("serc" + cert);
            CardUtils.print("证书版本：" + c);
                // Only the new type stores terKey encrypted under the random key; the old type
                // saved terKey as received and uses it directly.
                if ("false".equals(ObjectStorage.getValue(context, "isOldTyoe"))) {

                    try {
                        CardUtils.print("此处应为02 证书版本：" + c);
                        // If the random key was blanked after a failed request, this decryption
                        // uses an empty key.
                        terKey = HexUtils.byte2hexString(DesUtils.decryptBy3DesEcb(HexUtils.hexString2byte(terKey), HexUtils.hexString2byte(randomKey)));
                    } catch (GeneralSecurityException ex) {

                        callback.onError(CloudError.ERR_NULL, "解密异常中断");
                        ex.printStackTrace();
                        return null;
                    }
                }


            CardUtils.print("switchType=" + switchType);

            // MAC input is cert characters 30 to 37 (8 hex), the generation time, payType (6),
            // vtNumHex (8), and cert characters 72 to 87 (the 20-character slice 68 to 87 minus
            // its first 4), which is 16 hex.
            String encryptKey = terKey;
            String encryptData = cert.substring(30, 38);
            String macData = cert.substring(68, 88);
            String retainBit = CardUtils.getGenerateCodeTime();
            String orientalSoft = macData.substring(4);

            String hexData = encryptData + retainBit + payType + vtNumHex + orientalSoft;
            String mac = MacUtils.getMac(hexData, encryptKey);
            // Only the first 8 hex characters (4 bytes) of the MAC go into the code.
            String s = mac.substring(0, 8);


            //参数未输入时，自动使用默认的参数
            String antiFlag = "000000";
            // Default AD is "000000", or "040000" when the security check is on.
            if (CardUtils.ishaveSecurityCheck(context)){
                antiFlag = "040000";
            }

            //Ad默认使用安全检测标志
            String ad = antiFlag;
            // Both the manual line and the manual station must be non-empty; the manual AD type
            // defaults to "00" when no manualQrKey is stored.
            if (!TextUtils.isEmpty(ObjectStorage.getValue(context, ObjectStorage.manualStationLineKey))
                    && !TextUtils.isEmpty(ObjectStorage.getValue(context, ObjectStorage.manualStationKey))){
                String manualType = "00" ;
                if (!TextUtils.isEmpty(ObjectStorage.getValue(context, ObjectStorage.manualQrKey))){
                    manualType = ObjectStorage.getValue(context, ObjectStorage.manualQrKey);
                }
                ad = manualType
                        + ObjectStorage.getValue(context, ObjectStorage.manualStationLineKey)
                        + ObjectStorage.getValue(context, ObjectStorage.manualStationKey)
                ;
            }


            // Field order is cert, payType, generation time, MAC (8), vtNumHex (8), AD, balanceHex
            // (8); the whole string is decoded as hex, so it must have an even number of hex
            // characters.
            String qrCodeData = cert + payType + retainBit + s + vtNumHex + ad + balanceHex;
            byte[] encode = CardUtils.hexStringToBytes(qrCodeData);
            String qrCodeStr = Base64.encode(encode);
            // The "IC" prefix is added after Base64 encoding, so it is plain text and not part of
            // the encoded bytes.
            callback.onSuccess("IC" + qrCodeStr);
            CardUtils.printLog("qrCodeStr:" + qrCodeStr);
        }
        // As with getQrcodeData, the string arrives only through the callback and the return value
        // is always null.
        return null;
    }
    /**
     * Only stores the string under securityCheckKey; switchType is recomputed only in
     * getQrcodeData, so the slot does not change until that method runs again.
     */
    public void setSecurityCheck(String isSecurity){
        ObjectStorage.setValue(context, ObjectStorage.securityCheckKey, isSecurity);
    }
    /**
     * 手动设置二维码中的AD部分
     */
    public void setManualQrcode(String adSegment, String stationLine, String station){
        // getQrcodeData clears the line and station values, so call this after getQrcodeData and
        // before getQrCodeStr for the manual AD to appear in the code.
        ObjectStorage.setValue(context, ObjectStorage.manualQrKey, adSegment);
        ObjectStorage.setValue(context, ObjectStorage.manualStationLineKey, stationLine);
        ObjectStorage.setValue(context, ObjectStorage.manualStationKey, station);
    }



}
