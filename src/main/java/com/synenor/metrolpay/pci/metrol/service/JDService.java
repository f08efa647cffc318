/*
 * Runs as a background Android service that takes numbered "actiontype" commands on the
 * ServiceAction broadcast and reports results on updateAction with a "status" code. Case 0 applies
 * for a card, 1 and 3 refresh the card list, 2 queries bound accounts, 4 starts an alarm loop and
 * 6 updates the card. A refresh whose card state is false triggers updateCard, and an update that
 * returns no logic id or balance falls through to applyCard. The alarm loop runs on a main-thread
 * Handler and reposts itself. While online it broadcasts actiontype 3 back to this service, so the
 * loop drives refreshes until a successful update sets updating. The service and ProcessService
 * each start the other when it is not running, and onDestroy restarts this service.
 */
package com.synenor.metrolpay.pci.metrol.service;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.Handler;
import android.os.IBinder;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.synenor.metrolpay.pci.metrol.GlobalAppliction;
import com.synenor.metrolpay.pci.metrol.RequestModel.QueryRequest;
import com.synenor.metrolpay.pci.metrol.Utils.Utils;
import com.synenor.metrolpay.pci.metrol.net.ResponseCallback;
import com.synenor.metrolpay.pci.metrol.net.RequestSender;
import com.synenor.metrolpay.pci.metrol.model.BankInfo;
import com.synenor.metrolpay.pci.metrol.model.CardDetail;
import com.synenor.metrolpay.pci.metrol.model.QueryCardsResponse;
import com.synenor.metrolpay.pci.metrol.receiver.NetworkReceiver;
import com.evmetix.library.CloudCard;
import com.evmetix.library.CloudError;
import com.evmetix.library.callback.CardCallback;
import com.evmetix.library.callback.CardListCallback;
import com.evmetix.library.model.Card;
import com.evmetix.library.model.TransportationCard;

import java.util.ArrayList;
import java.util.List;

public class JDService extends Service implements NetworkReceiver.NetworkListener{
    private ReceiveBroadCast receiver;
    /**
     * Counts alarm runs since the last actiontype 4 command; when it reaches 5 the loop slows to
     * 30 minutes.
     */
    int alarmCount = 0;
    GlobalAppliction application;

    @Override
    public IBinder onBind(Intent arg0) {
        return null;
    }

    @Override
    public void onCreate() {

        super.onCreate();
        // Relies on the application singleton having been set before the service is created.
        application = GlobalAppliction.instance;
        networkReceiver = new NetworkReceiver();
        networkReceiver.setNetworkListener(this);
        receiver = new ReceiveBroadCast();
        IntentFilter mFilter = new IntentFilter();
        mFilter.addAction(ServiceAction);
        // From API 33 the command receiver is registered as not exported, so broadcasts from other
        // apps do not reach it.
        if (android.os.Build.VERSION.SDK_INT >= 33) {
            registerReceiver(receiver, mFilter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(receiver, mFilter);
        }
        registerReceiver(networkReceiver, new IntentFilter(
                ConnectivityManager.CONNECTIVITY_ACTION));

        // The alarm is first posted only in case 4, which sets 8 seconds beforehand, so this value
        // is replaced before the runnable reads it.
        alarmInterval = 10 * 1000; // 首次闹钟执行时长
    }

    @Override
    public void onStart(Intent intent, int startId) {
        Utils.print("NcBanks_onStart__" + startId);
        super.onStart(intent, startId);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Removes any pending alarm run so it cannot fire against a destroyed service.
        handler.removeCallbacks(alarmRunnable);
        try {
            unregisterReceiver(receiver);
            unregisterReceiver(networkReceiver);
            Intent in = new Intent(ServiceAction);
            in.putExtra("status", 1);
            sendBroadcast(in);
            // Asks the system to start this service again right after it is torn down.
            startService(new Intent(JDService.this, JDService.class)); // 销毁时重新启动Service
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        return super.onStartCommand(intent, flags, startId);
    }

    // 申请卡
    public void applyCard() {
        CloudCard cloudcard = GlobalAppliction.instance.getCloudCard();
        Utils.print("service applycard");
        Card card = new Card();
        // Card code and type are fixed for every application.
        card.setCardCode("0009");
        card.setCardType("0001");
        cloudcard.applyCard(card, new CardCallback()
        {
            @Override
            public void onSuccess(Card retCard) {
                Utils.print("service apply card success ");
                GlobalAppliction.instance.setCard(retCard);
                // Builds "logicId ¥ balance", e.g. logic id 123 with balance 10.00 gives "123 ¥
                // 10.00".
                String acStr = String.format(
                        "%s \u00A5 %s",
                        GlobalAppliction.instance.getCloudCard().getTransportationCard(retCard)
                                .getLogicId(), GlobalAppliction.instance.getCloudCard()
                                .getTransportationCard(retCard).getBalance());
                GlobalAppliction.instance.setCardBalance(GlobalAppliction.instance.getCloudCard()
                        .getTransportationCard(retCard).getBalance());
                Intent in = new Intent(updateAction);
                // Status codes sent on updateAction: 0 update succeeded, 2 update failed or
                // offline, 4 card applied, 5 apply failed.
                in.putExtra("status", 4);
                in.putExtra("balance", acStr);
                sendBroadcast(in);
            }

            @Override
            public void onProcess(float process, String s) {
            }

            @Override
            public void onFinished() {
            }

            @Override
            public void onError(CloudError error, String errorMsg) {
                Utils.print("service apply card error - " + error.name()
                        + ", error - " + errorMsg);
                Intent in = new Intent(updateAction);
                in.putExtra("status", 5);
                in.putExtra("result", "apply card error" + error.name());
                sendBroadcast(in);
            }
        });
    }

    public void refreshCardList() {
        application.getCloudCard().getCardList(new CardListCallback()
        {
            @Override
            public void onSuccess(Object result) {
                // The list itself is not read; only getCardState decides whether an update
                // follows, and errors are dropped.
                handleCardList((List) result);
            }

            public void handleCardList(List<Card> cards) {
                if (!GlobalAppliction.instance.getCloudCard().getCardState()) {
                    updateCard(false);
                }
            }

            @Override
            public void onFinished() {
            }

            @Override
            public void onError(CloudError error, String errorMsg) {
            }
        });
    }

    long alarmInterval;
    boolean networkAvailable = true;

    /**
     * isDownload is not read.
     */
    public void updateCard(boolean isDownload) {
        Utils.print("update");
        // Without stored card data nothing is sent, so listeners get no status broadcast.
        if (!GlobalAppliction.instance.hasCardData()) {
            Utils.print("卡数据未下载");
            return;
        }

        application.getCloudCard().update(new CardCallback() {
            @Override
            public void onProcess(float progress, String message) {
            }

            @Override
            public void onFinished() {
            }

           
            @Override
            public void onError(CloudError error, String errorMsg) {
                Utils.print("update failed---" + errorMsg);
                String s = "update card failed : " + errorMsg;
                Intent in = new Intent(updateAction);
                in.putExtra("status", 2);
                in.putExtra("balance", s);
                sendBroadcast(in);
            }

            @Override
            public void onSuccess(Card cards) {
                try {
                    // Setting updating stops the alarm loop: its next run neither reposts nor
                    // broadcasts until case 4 clears the flag.
                    updating = true;
                    TransportationCard Tcards = GlobalAppliction.instance.getCloudCard()
                            .getTransportationCard(cards);

                    String cardnumber = Tcards.getLogicId();
                    String acount;
                    acount = Tcards.getBalance();
                    Utils.print("update result balance--" + acount);
                    GlobalAppliction.instance.setCardBalance(acount);
                    String s = String.format("%s \u00A5 %s", cardnumber, acount);
                    // An empty balance or logic id counts as no card, so a card is applied for and
                    // no status 0 broadcast is sent.
                    if (TextUtils.isEmpty(acount) || TextUtils.isEmpty(cardnumber))// 无卡的情况
                    {
                        applyCard();
                    } else {

                        Intent in = new Intent(updateAction);
                        in.putExtra("status", 0);
                        in.putExtra("balance", s);
                        sendBroadcast(in);
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Static so ProcessService can address this service's receiver by action.
     */
    protected static final String ServiceAction = "com.synenor.service";
    protected final String updateAction = "com.pingdingshan.update";

    public class ReceiveBroadCast extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                // Every command received also starts ProcessService if it is not running.
                boolean isRunning = Utils.isServiceRunning(context,
                        ProcessService.class.getName());
                if (!isRunning) {
                    context.startService(new Intent(context,
                            ProcessService.class));
                }
                // An intent without actiontype falls back to 1, a card-list refresh.
                int type = intent.getIntExtra("actiontype", 1);
                switch (type) {
                    case 0:
                        applyCard();
                        break;
                    case 1:
                        refreshCardList();
                        break;
                    case 2:
                        queryBoundAccounts();
                        break;
                    case 3:
                        Utils.print("alarm send---");
                        refreshCardList();
                        break;
                    case 4:
                        // Resets the loop: interval 8 s, count 0, updating cleared, then the first
                        // run is posted.
                        alarmInterval = 8 * 1000; // 首次闹钟执行时长 8s
                        alarmCount = 0;
                        Utils.print("alarm send");
                        updating = false;
                        handler.postDelayed(alarmRunnable, alarmInterval); // 8秒后执行Runnable中的run方法

                        break;
                    case 6:
                        updateCard(false);
                        break;
                    default:
                        break;
                }

            } catch (Exception e) {
                Utils.print("ReceiveBroadCast Exception:" + e.toString());
            }

        }
    }

    public NetworkReceiver networkReceiver;

    @Override
    public void NetworkChanged(boolean isNetworkAvailable) {
        networkAvailable = isNetworkAvailable;
        if (isNetworkAvailable) {
            Utils.print("NetWork Connectted--");
            // The first available event after creation only sets wasConnected; refreshes start
            // from the second one.
            if (wasConnected) {
                refreshCardList();
            }
            wasConnected = true;
        }
    }

    boolean wasConnected = false;
    boolean updating = false;
    Handler handler = new Handler();
    Runnable alarmRunnable = new Runnable() {

        @Override
        public void run() {
            // Once updating is true, the run does nothing, so the loop ends here.
            if (!updating) {
                // Traced from case 4: runs come at 8, 16, 24, 32, 40 and 48 s; the sixth run sees
                // count 5 and posts the next one 30 minutes later, and so on from then.
                if (alarmCount == 5){
                    alarmInterval = 30 * 60 * 1000;
                }
                System.out.println("alarm send---" + alarmInterval);

                // The next run is scheduled before this run's broadcast is sent.
                handler.postDelayed(this, alarmInterval); // 循环体
                alarmCount++;
                if (networkAvailable) {
                    // Online, actiontype 3 loops back to this service's receiver and refreshes the
                    // card list; offline, status 2 with an empty balance is sent instead.
                    Intent in = new Intent(ServiceAction);
                    in.putExtra("actiontype", 3);
                    in.setFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES);
                    sendBroadcast(in);
                } else {
                    Intent in = new Intent(updateAction);
                    in.putExtra("status", 2);
                    in.putExtra("balance", "");
                    sendBroadcast(in);
                }
            }

        }
    };

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        // 低内存处理
        Intent in = new Intent(ProcessService.processAction);
        sendBroadcast(in);

    }

    @Override
    public void onTrimMemory(int level) {
        super.onTrimMemory(level);
    }

	/*
	* 查询绑定账户
	*/
    public void queryBoundAccounts(){
        QueryRequest query = new QueryRequest();
        // Request fields are fixed apart from the customer id.
        query.tranCode = "pay_action_000005";
        query.customerId = GlobalAppliction.instance.userInfo.getCustomerId();
        query.queryType = "00";
        query.queryFlag = "1";
        RequestSender.send(query.getJsonParams(), new ResponseCallback() {

            @Override
            public void onFailure(String result) {

            }

            @Override
            public void onSuccess(String result) {


                QueryCardsResponse bankinfo = new Gson().fromJson(result, QueryCardsResponse.class);

                ArrayList<BankInfo> cards = new ArrayList<BankInfo>();
                // Null accountType with recType 03 fills the user's account number and balance.
                // Types 10 (储蓄卡, savings) and 30 (信用卡, credit) go into the bank list, 60 is kept
                // as the GzCard, and any other type is skipped.
                for (CardDetail item : bankinfo.getiUserBindAccountIcoll()) {
                    if(item.getAccountType()==null){
                        if (item.getRecType().equals("03")){

                            GlobalAppliction.instance.userInfo.setAccountNo(item.getAccountNo());
                            GlobalAppliction.instance.userInfo.setBalance(item.getTotalBalance());

                        }

                    }else{
                        if(item.getAccountType().equals("10") || item.getAccountType().equals("30")){
                            {
                                BankInfo info = new BankInfo();
                                info.setBankName(item.getBankName());
                                String bankNo = item.getAccountNo();
                                info.setBankNo(bankNo);
                                info.setBankType(item.getAccountType().equals("10")?"储蓄卡":"信用卡");
                                cards.add(info);
                            }
                        }else if(item.getAccountType().equals("60")){
                            GlobalAppliction.instance.userInfo.setGzCard(item);
                        }


                    }

                }
                String num =  GlobalAppliction.instance.userInfo.getBalance();
                if(!TextUtils.isEmpty(num))
                {
                    // Adds the GzCard total to the user balance, e.g. "12.5" plus "3" gives "¥
                    // 15.50 元"; with no GzCard, 0 is added.
                    num =   String
                            .format("\u00A5 %.2f \u5143",
                                    Float.valueOf(num)
                                            + (GlobalAppliction.instance.userInfo.getGzCard() == null ? 0f
                                            : Float.valueOf(GlobalAppliction.instance.userInfo.getGzCard().getTotalBalance())));
                   GlobalAppliction.instance.setBalanceText(num);
                }
                // Replaces the bound card list on every successful query, with an empty list when
                // nothing matched.
                GlobalAppliction.instance.userInfo.setBindcardnos(cards);

            }
        });
    }

}
