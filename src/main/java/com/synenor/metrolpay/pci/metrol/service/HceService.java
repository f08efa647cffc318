package com.synenor.metrolpay.pci.metrol.service;

import android.content.Intent;
import android.nfc.cardemulation.HostApduService;
import android.os.Bundle;

import com.evmetix.library.CloudError;
import com.evmetix.library.callback.PaymentCallback;
import com.evmetix.library.model.TransactionInfo;
import com.synenor.metrolpay.pci.metrol.GlobalAppliction;
import com.synenor.metrolpay.pci.metrol.Utils.DateUtil;
import com.synenor.metrolpay.pci.metrol.Utils.Utils;

/**
 * 云卡的 HCE 服务：读卡器发来的每条 APDU 交给云卡 SDK（CloudCard.getRuntime().process），把它的应答
 * 回给读卡器。扣款成功后记下最近一次乘车并通知首页，再请 JDService 更新卡数据（余额）。
 */
public class HceService extends HostApduService {

    private final PaymentCallback paymentCallback = new PaymentCallback() {
        @Override
        public void onSuccess(TransactionInfo info) {
            String lastTrans = "最近乘车 " + DateUtil.getCurrDate("yyyy-MM-dd HH:mm:ss");
            GlobalAppliction.instance.setLastTrans(lastTrans);
            Intent update = new Intent("com.pingdingshan.update");
            update.putExtra("status", 3);
            update.putExtra("lasttrans", lastTrans);
            sendBroadcast(update);
            Intent refresh = new Intent("com.synenor.service");
            refresh.putExtra("actiontype", 6);
            sendBroadcast(refresh);
        }

        @Override
        public void onError(CloudError error, String message) {
            Utils.print("hce payment error " + error.name() + " " + message);
        }

        @Override
        public void onFinished() {
        }
    };

    @Override
    public byte[] processCommandApdu(byte[] commandApdu, Bundle extras) {
        GlobalAppliction.instance.attach(this);
        return GlobalAppliction.instance.getCloudCard().getRuntime().process(commandApdu, paymentCallback);
    }

    @Override
    public void onDeactivated(int reason) {
        GlobalAppliction.instance.getCloudCard().getRuntime().onDeactivated(reason);
    }
}
