package com.evmetix.library;

import android.content.Context;
import android.text.TextUtils;

import cn.com.brivotia.mobile.android.util.Base64;

import com.evmetix.library.callback.QrcodeCallback;
import com.evmetix.library.utils.DesUtils;
import com.evmetix.library.utils.HexUtils;
import com.evmetix.library.utils.MacUtils;

import java.security.MessageDigest;
import java.util.concurrent.ExecutorService;

/**
 * 线上/线下二维码字串：明文加终端密钥(二维码证书申请时下发)的MAC，Base64编码
 */
class QrCodeManage {
    private Context context;

    QrCodeManage(Context context, ExecutorService executor, NetController netController) {
        this.context = context;
    }

    // 标识+客户号+时间+签名
    void getOnlineQrcode(String cardCode, String offlineCount, String offlineMoney,
                         String onLineMoney, QrcodeCallback callback) {
        sign(cardCode + ObjectStorage.getUserUnique(context) + CardUtils.getGenerateCodeTime()
                + offlineCount + offlineMoney + onLineMoney, callback);
    }

    // 线下开卡二维码：类型+卡编码+订单号+时间+MD5签名，留作NFC二维码
    void getOfflineQrcode(String cardCode, String md5methond, String orderNO,
                          String qrCodeType, QrcodeCallback callback) {
        try {
            String plain = qrCodeType + cardCode + orderNO + CardUtils.getGenerateCodeTime();
            byte[] md5 = MessageDigest.getInstance("MD5").digest((plain + md5methond).getBytes("UTF-8"));
            String qrcode = plain + HexUtils.byte2hexString(md5);
            ObjectStorage.setValue(context, ObjectStorage.sm2OfflineQrCodeKey, qrcode);
            callback.onSuccess(qrcode);
        } catch (Exception e) {
            CardUtils.printException(e);
            callback.onError(CloudError.ERR_OTHER, "生成二维码异常：" + e.getMessage());
        }
    }

    // 线下充值二维码
    void qrCodeAccountRecharge(String cardCode, String qrcode, String effectMark,
                               String money, String date, QrcodeCallback callback) {
        sign(cardCode + qrcode + effectMark + money + date, callback);
    }

    String getNFCQrString() {
        return ObjectStorage.getValue(context, ObjectStorage.sm2OfflineQrCodeKey);
    }

    private void sign(String plain, QrcodeCallback callback) {
        String terKey = ObjectStorage.getTerKey(context);
        if (TextUtils.isEmpty(terKey)) {
            callback.onError(CloudError.ERR_NULL, "未申请二维码密钥");
            return;
        }
        try {
            if ("false".equals(ObjectStorage.getValue(context, "isOldTyoe"))) {
                terKey = HexUtils.byte2hexString(DesUtils.decryptBy3DesEcb(HexUtils.hexString2byte(terKey),
                        HexUtils.hexString2byte(ObjectStorage.getValue(context, ObjectStorage.qrCodeRandomKey))));
            }
            String hex = HexUtils.byte2hexString(plain.getBytes("UTF-8"));
            String mac = MacUtils.getMac(hex, terKey).substring(0, 8);
            callback.onSuccess(Base64.encode(HexUtils.hexString2byte(hex + mac)));
        } catch (Exception e) {
            CardUtils.printException(e);
            callback.onError(CloudError.ERR_OTHER, "生成二维码异常：" + e.getMessage());
        }
    }
}
