package com.synenor.metrolpay.pci.metrol;

import android.content.Context;

import com.evmetix.library.CloudCard;
import com.evmetix.library.CloudError;
import com.evmetix.library.callback.ApplicationListener;
import com.evmetix.library.model.Card;
import com.evmetix.library.model.Client;
import com.synenor.metrolpay.pci.metrol.Utils.Utils;
import com.synenor.metrolpay.pci.metrol.config.Config;
import com.synenor.metrolpay.pci.metrol.model.UserInfo;

/**
 * 各页面共享的状态：当前用户、当前云卡及余额、最近一次乘车，以及云卡 SDK（CloudCard）。
 * 单例；instance 和 appState 是同一个对象，userInfo 也以 userAccount、account、
 * loginUser 之名出现。attach 给它应用的 Context（BaseActivity 创建时）。
 */
public class GlobalAppliction {
    public static final GlobalAppliction instance = new GlobalAppliction();
    public static final GlobalAppliction appState = instance;

    public final UserInfo userInfo = new UserInfo();
    public final UserInfo userAccount = userInfo;
    public final UserInfo account = userInfo;
    public final UserInfo loginUser = userInfo;
    /** 只保存平顶山公交卡（类型 1、2 的卡不保存） */
    public boolean restrictCardTypes;

    private Context context;
    private CloudCard cloudCard;
    private Card currentCard;
    private String cardBalance;
    private String balanceText;
    private String lastTrans;

    public synchronized void attach(Context context) {
        Context app = context.getApplicationContext();
        if (this.context != app) {
            this.context = app;
            cloudCard = null;
        }
    }

    public synchronized CloudCard getCloudCard() {
        if (cloudCard == null) {
            final Client client = new Client();
            client.setAppid(Config.merchantNum);
            client.setTerminal(Config.terminalNo);
            cloudCard = CloudCard.getInstance(context, new ApplicationListener() {
                @Override
                public void onWarning(int code) {
                    Utils.print("cloud warning");
                }

                @Override
                public void onSuccess() {
                    Utils.print("cloud success");
                }

                @Override
                public void onError(CloudError error) {
                    Utils.print("cloud error" + error.name());
                }

                @Override
                public Client getClient() {
                    return client;
                }
            });
        }
        return cloudCard;
    }

    public CloudCard getCardManager() {
        return getCloudCard();
    }

    public CloudCard getTransactionService() {
        return getCloudCard();
    }

    public void setCard(Card card) {
        currentCard = card;
    }

    public void setCurrentCard(Card card) {
        setCard(card);
    }

    public void setCardBalance(String balance) {
        cardBalance = balance;
    }

    public void setBalanceText(String text) {
        balanceText = text;
    }

    /**
     * 卡数据是否已下载
     */
    public boolean hasCardData() {
        return getCloudCard().isHaveCardData();
    }

    public String getLastTrans() {
        return lastTrans;
    }

    public void setLastTrans(String lastTrans) {
        this.lastTrans = lastTrans;
    }
}
