/*
 * Shows one bound card's detail screen and runs its actions. On every resume it reads the card
 * type and number from the launching intent to decide which rows are visible. It then re-queries
 * the customer's bound accounts to rebuild the shared card list and the balance shown. Row taps go
 * through click(), which opens other screens or sends unbind, refund-status and pay-way requests
 * through RequestSender. Replies arrive in ResponseCallback and update the global user info held
 * by GlobalAppliction.instance. A receiver registered in onCreate and removed in onDestroy re-runs
 * the query on a local broadcast, and a returning sign-up link is handled once per intent.
 */
package com.synenor.metrolpay.pci.metrol.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.synenor.metrolpay.R;
import com.synenor.metrolpay.pci.metrol.GlobalAppliction;
import com.synenor.metrolpay.pci.metrol.RequestModel.CardStatusReq;
import com.synenor.metrolpay.pci.metrol.RequestModel.DeleteCardReq;
import com.synenor.metrolpay.pci.metrol.RequestModel.QueryRequest;
import com.synenor.metrolpay.pci.metrol.Utils.Utils;
import com.synenor.metrolpay.pci.metrol.net.RequestSender;
import com.synenor.metrolpay.pci.metrol.net.ResponseCallback;
import com.synenor.metrolpay.pci.metrol.model.BankInfo;
import com.synenor.metrolpay.pci.metrol.model.CardDetail;
import com.synenor.metrolpay.pci.metrol.model.QueryCardsResponse;
import com.tordano.metrol.view.MorePopupWindow;

import java.util.ArrayList;

public class CardDetailActivity extends BaseActivity {
    /**
     * Kept so that onDestroy can unregister the same instance that onCreate registered.
     */
    RefreshReceiver refreshReceiver;
    /**
     * Menu handler for the popup. The popup is dismissed before any item is handled, and only the
     * stop_serve item does anything: it opens StopServeActivity with accountType 0.
     */
    private View.OnClickListener moreClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            morePopupWindow.dismiss();
            int id = v.getId();
            if (id == R.id.stop_serve) {
                Bundle bundle = new Bundle();
                bundle.putInt("accountType", 0);
                navigateTo(StopServeActivity.class, bundle);
            }
        }
    };
    MorePopupWindow morePopupWindow;
    /**
     * cardType and cardNo are read again from the current intent on every resume; bankNo is only
     * filled for type 0 cards.
     */
    int cardType;
    String cardNo, bankNo;
    private String emptyText = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_card_detail);
        refreshReceiver = new RefreshReceiver();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.pingdingshan.carddetail");
        // From API 33 a receiver must declare whether it is exported. This flag limits it to
        // broadcasts from the app itself, while older releases take the two-argument form.
        if (android.os.Build.VERSION.SDK_INT >= 33) {
            registerReceiver(refreshReceiver, intentFilter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(refreshReceiver, intentFilter);
        }
        morePopupWindow = new MorePopupWindow(this, moreClickListener);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Replacing the stored intent lets the next onResume read the new card extras and
        // sign-result link instead of the ones the activity started with.
        setIntent(intent);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Order matters. refreshCardInfo sets cardType and cardNo before the query, and
        // handleSignResult runs last so its dialog sits over the configured screen. queryBindCards
        // only starts a request; its result lands later.
        checkNfc();
        refreshCardInfo();
        queryBindCards();
        handleSignResult();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterReceiver(refreshReceiver);
    }

    private void refreshCardInfo() {
        // A missing cardtype extra falls back to 6, the transit card layout.
        cardType = getIntent().getIntExtra("cardtype", 6);
        cardNo = getIntent().getStringExtra("cardno");
        ((TextView) findViewById(R.id.tv_balance)).setText(getBalance());
        // Once signed, the withholding upgrade row is swapped for the signed label; this method
        // only ever hides that row, never shows it.
        if (isWithholdSigned()) {
            findViewById(R.id.rl_update_withholding).setVisibility(View.GONE);
            findViewById(R.id.tv_zfb_sign).setVisibility(View.VISIBLE);
        }
        // Types other than 0 and 6 match no case, so for them only the balance and withholding
        // rows above are set.
        switch (cardType) {
            // Bank card: the label ends with the last four digits, so cardNo "6222000012345678"
            // shows "5678". The bill, QR bill, voucher, arrearage and balance rows are hidden and
            // the pay-way row is shown.
            case 0:
                ((TextView) findViewById(R.id.tv_cardtype)).setText(String.format("%s (**** %s)",
                        "银联卡", cardNo.substring(cardNo.length() - 4)));
                ((ImageView) findViewById(R.id.iv_cardtype)).setBackground(null);
                findViewById(R.id.bill).setVisibility(View.GONE);
                findViewById(R.id.arrearage).setVisibility(View.GONE);
                findViewById(R.id.tv_update).setVisibility(View.GONE);
                findViewById(R.id.qrBill).setVisibility(View.GONE);
                findViewById(R.id.voucher).setVisibility(View.GONE);
                findViewById(R.id.tv_balance).setVisibility(View.GONE);
                findViewById(R.id.setpayway).setVisibility(View.VISIBLE);
                bankNo = getIntent().getStringExtra("bankno");
                break;
            // Transit card: the voucher row needs hceReady, and the bill row stays if either
            // hceReady is set or a credit card exists. The pay-way row is hidden and the
            // instruction row shows the app version.
            case 6://平顶山
                ((TextView) findViewById(R.id.tv_cardtype)).setText("平顶山公交卡");
                ((TextView) findViewById(R.id.tv_delete)).setText("退卡");
                findViewById(R.id.delete).setVisibility(View.GONE);

                if (!hceReady)
                    findViewById(R.id.voucher).setVisibility(View.GONE);
                if (!hceReady && !hasCreditCard()) {
                    findViewById(R.id.bill).setVisibility(View.GONE);
                }
                ((ImageView) findViewById(R.id.iv_cardtype)).setBackgroundResource(R.drawable.pingdingshan_icon);
                cardNo = cardNo;
                findViewById(R.id.setpayway).setVisibility(View.GONE);
                ((TextView) findViewById(R.id.tv_instruction)).setText("说明             ver: " + Utils.getSoftVersion(this));
                break;
        }
    }

    /**
     * Shared click handler for the layout rows, chosen by view id; ids not listed here do nothing.
     */
    public void click(View view) {
        Bundle bundle = new Bundle();
        int i = view.getId();
        if (i == R.id.bill) {
            bundle.putInt("cardtype", cardType);
            bundle.putString("cardno", cardNo);
            navigateTo(BillActivity.class, bundle);
        } else if (i == R.id.qrBill) {
            // The QR bill opens BillActivity as type 5 whatever the current card type is. It does
            // so only when queryBindCards has stored a QR account number.
            if (TextUtils.isEmpty(getQrAccNo()))
                showToast("您尚未未开通云码");
            else {
                bundle.putInt("cardtype", 5);
                bundle.putString("cardno", cardNo);
                navigateTo(BillActivity.class, bundle);
            }
        } else if (i == R.id.setpayway) {
            // Type 5 only records a fixed pay-way label locally; any other type asks the server to
            // make this card the payment source.
            if (cardType == 5)
                setPayWay("云账户");
            else
                requestPayWayChange(cardNo);
        } else if (i == R.id.delete) {
            // Type 3 cards are returned rather than unbound, and confirming first fetches the
            // refund status. Other types confirm an unbind of cardNo.
            if (cardType == 3)
                showDoubleDialog("退卡", "退卡后您的云卡将不能继续消费，退卡完成后该卡将被注销，如需使用需要再次开通。", "暂不", "确定",
                        new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                dismissDialog();
                            }
                        }, new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                checkRefundStatus();
                                dismissDialog();
                            }
                        });
            else
                showDoubleDialog("解绑", "您确定要解除绑定该卡吗？", "不了", "确定", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dismissDialog();
                    }
                }, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        unbindCard(cardNo);
                        dismissDialog();
                    }
                });
        } else if (i == R.id.instruction) {
            // The licence screen loads different text by title: the guide for transit cards and
            // the bank-card text for the rest.
            if (cardType == 6) {
                bundle.putString("title", "guide");
                navigateTo(CreditLicenceActivity.class, bundle);
            } else {
                bundle.putString("title", "bank_card");
                navigateTo(CreditLicenceActivity.class, bundle);
            }
        } else if (i == R.id.feedback) {
            navigateTo(FeedbackActivity.class, null);
        } else if (i == R.id.voucher) {
            bundle.putInt("cardtype", cardType);
            bundle.putString("cardno", cardNo);
            navigateTo(SyneNorVoucherActivity.class, bundle);
        } else if (i == R.id.arrearage) {
            if (TextUtils.isEmpty(getQrAccNo()))
                showToast("您尚未未开通云码");
            else
                navigateTo(ArrearageActivity.class, null);
        } else if (i == R.id.rl_update_withholding) {
            // Upgrading withholding needs a particular payment app to be installed; without it an
            // error dialog is shown and nothing else happens.
            if (!Utils.isAppInstalled(this, "com.eg.android.AlipayGphone")) {
                showErrorDialog("提示", "升级失败！请安装支付宝APP后再试！", false, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        errorDialog.dismiss();
                    }
                });
            } else {
                navigateTo(UpdateWithholdActivity.class, null);
            }
        }
    }

    /**
     * Anchors the menu popup below the tapped view; its items are handled by moreClickListener.
     */
    public void showMore(View view) {
        morePopupWindow.showAsDropDown(view);
    }

    /**
     * Sends the unbind request. The cached card list changes only after the server reports
     * success.
     */
    private void unbindCard(final String cardNo) {
        DeleteCardReq deleteCardReq = new DeleteCardReq();
        deleteCardReq.accountNo = cardNo;
        deleteCardReq.customerId = getCustomerId();
        deleteCardReq.tranCode = "pay_action_000025";
        RequestSender.send(deleteCardReq.getJsonParams(), this, true, new ResponseCallback() {
            @Override
            public void onSuccess(String result) {//解绑成功
                // Removes the first cached card whose number matches, then breaks at once because
                // the remove shifts later indices. If cards remain, the first one becomes the pay
                // way both locally and on the server, and the list is queried again. With no
                // match, none of this happens.
                for (int i = 0; i < GlobalAppliction.instance.userInfo.getBindcards().size(); i++) { //解绑当前银行卡
                    BankInfo bankInfo = GlobalAppliction.instance.userInfo.getBindcards().get(i);
                    if (cardNo.equals(bankInfo.getBankNo())) {
                        GlobalAppliction.instance.userInfo.getBindcards().remove(i);
                        if (GlobalAppliction.instance.userInfo.getBindcards().size() > 0) {
                            setPayWay(GlobalAppliction.instance.userInfo.getBindcards().get(0).getBankNo());
                            requestPayWayChange(GlobalAppliction.instance.userInfo.getBindcards().get(0).getBankNo());
                        }
                        queryBindCards();
                        break;
                    }
                }
            }

            @Override
            public void onFailure(String result) {
                showToast(result);
            }
        });

    }

    /**
     * Asks for the status of the stored credit card account and passes the raw response string to
     * RefundStatusActivity. Failures only show a toast.
     */
    private void checkRefundStatus() {
        CardStatusReq request = new CardStatusReq();
        request.customerId = getCustomerId();
        request.accountNo = getCreditCardNo();
        RequestSender.send(request.getJsonParams(), this, true, new ResponseCallback() {
            @Override
            public void onSuccess(String result) {
                Bundle bundle = new Bundle();
                bundle.putString("result", result);
                navigateTo(RefundStatusActivity.class, bundle);
            }

            @Override
            public void onFailure(String result) {
                showToast(result);
            }
        });
    }

    /**
     * Fetches every bound account of the customer and rebuilds the local card list, shared user
     * info and balance text from it. RefreshReceiver and a successful unbind also call it. Unlike
     * update, it passes false as the third send argument.
     */
    public void queryBindCards() {
        QueryRequest queryRequest = new QueryRequest();
        queryRequest.tranCode = "pay_action_000005";
        queryRequest.customerId = getCustomerId();
        queryRequest.queryType = "00";
        queryRequest.pageFlag = "0";
        queryRequest.queryFlag = "1";
        RequestSender.send(queryRequest.getJsonParams(), this, false, new ResponseCallback() {
            @Override
            public void onSuccess(String result) {
                QueryCardsResponse response = new Gson().fromJson(result, QueryCardsResponse.class);
                // Cards are cleared before the loop so the stored list matches this response, with
                // no duplicates from earlier queries.
                clearCards();
                ArrayList<BankInfo> bindcards = new ArrayList<>();
                for (CardDetail cardDetail : response.getiUserBindAccountIcoll()) {
                    // Records with no account type are checked first so that the later equals
                    // calls never run on null. recType 03 here is the customer's own account,
                    // carrying its number, phone and balance.
                    if (cardDetail.getAccountType() == null) {
                        if (cardDetail.getRecType().equals("03")) {
                            GlobalAppliction.instance.userInfo.setAccountNo(cardDetail.getAccountNo());
                            setAccountNo(cardDetail.getAccountNo());
                            setPhoneNo(cardDetail.getUserName());
                            GlobalAppliction.instance.userInfo.setPhonenum(cardDetail.getUserName());
                            GlobalAppliction.instance.userInfo.setBalance(cardDetail.getTotalBalance());
                        }
                    } else if (cardDetail.getAccountType().equals("10") || cardDetail.getAccountType().equals("30") || cardDetail.getAccountType().equals("03")) {
                        BankInfo info = new BankInfo();
                        info.setBankName(cardDetail.getBankName());
                        info.setBankNo(cardDetail.getAccountNo());
                        info.setBankType(cardDetail.getAccountType().equals("10") ? "储蓄卡" : "信用卡");
                        bindcards.add(info);
                        System.out.println("main flag ==" + cardDetail.getMainCardFlag());
                        if (TextUtils.equals("1", cardDetail.getMainCardFlag())) {
                            requestPayWayChange(cardDetail.getAccountNo());
                        }
                        addCard(0, cardDetail.getAccountNo());
                    } else if (cardDetail.getAccountType().equals("24") && cardDetail.getRecType().equals("02")) {//公交卡
                        addCard(6, cardDetail.getAccountNo());
                        GlobalAppliction.instance.userInfo.setGzCard(cardDetail);
                    } else if (cardDetail.getAccountType().equals("24") && cardDetail.getRecType().equals("21")) {
                        setBankSerialNo(cardDetail.getBankcardSerialNo());
                        setQrAccNo(cardDetail.getAccountNo());
                    }
                }
                GlobalAppliction.instance.userInfo.setBindcardnos(bindcards);
                // Reads the shared balance, which keeps its earlier value if this response had no
                // account record. When a credit card exists, the two balances are summed to two
                // decimals, so "12.5" and "3.25" give "¥ 15.75 元".
                String balance = GlobalAppliction.instance.userInfo.getBalance();
                if (!TextUtils.isEmpty(balance)) {
                    if (hasCreditCard()) {
                        setBalance(String.format("¥ %.2f 元", Float.valueOf(balance) + Float.valueOf(GlobalAppliction.instance.userInfo.getGzCard().getTotalBalance())));
                    }
                }
                ((TextView) findViewById(R.id.tv_balance)).setText(getBalance());
            }

            @Override
            public void onFailure(String result) {
                showToast(result);
            }
        });
    }

    /**
     * Sends the same account query as queryBindCards but maps the reply more narrowly: no phone,
     * main-card or QR handling, and type 60 maps to card type 3. The balance comes only from this
     * response. A sum is shown and broadcast only when that account record and a credit card are
     * both present.
     */
    private void update() {
        QueryRequest queryRequest = new QueryRequest();
        queryRequest.tranCode = "pay_action_000005";
        queryRequest.customerId = getCustomerId();
        queryRequest.queryType = "00";
        queryRequest.pageFlag = "0";
        queryRequest.queryFlag = "1";
        RequestSender.send(queryRequest.getJsonParams(), this, true, new ResponseCallback() {
            @Override
            public void onSuccess(String result) {
                QueryCardsResponse response = new Gson().fromJson(result, QueryCardsResponse.class);
                clearCards();
                String balance = null;
                ArrayList<BankInfo> bindcards = new ArrayList<>();
                for (CardDetail cardDetail : response.getiUserBindAccountIcoll()) {
                    if (cardDetail.getAccountType() == null) {
                        if (cardDetail.getRecType().equals("03")) {
                            GlobalAppliction.instance.userInfo.setAccountNo(cardDetail.getAccountNo());
                            GlobalAppliction.instance.userInfo.setBalance(cardDetail.getTotalBalance());
                            balance = cardDetail.getTotalBalance();
                        }
                    } else if (cardDetail.getAccountType().equals("10") || cardDetail.getAccountType().equals("30") || cardDetail.getAccountType().equals("03")) {
                        BankInfo bankInfo = new BankInfo();
                        bankInfo.setBankName(cardDetail.getBankName());
                        bankInfo.setBankNo(cardDetail.getAccountNo());
                        bankInfo.setBankType(cardDetail.getAccountType().equals("10") ? "储蓄卡" : "信用卡");
                        bindcards.add(bankInfo);
                        addCard(0, cardDetail.getAccountNo());
                    } else if (cardDetail.getAccountType().equals("60")) {
                        addCard(3, cardDetail.getAccountNo());
                        GlobalAppliction.instance.userInfo.setGzCard(cardDetail);
                    }
                }
                GlobalAppliction.instance.userInfo.setBindcardnos(bindcards);
                if (!TextUtils.isEmpty(balance)) {
                    if (hasCreditCard()) {
                        ((TextView) findViewById(R.id.tv_balance)).setText(String.format("¥ %.2f 元", Float.valueOf(balance) + Float.valueOf(GlobalAppliction.instance.userInfo.getGzCard().getTotalBalance())));
                        setBalance(String.format("¥ %.2f 元", Float.valueOf(balance) + Float.valueOf(GlobalAppliction.instance.userInfo.getGzCard().getTotalBalance())));
                        // The broadcast is sent only on this path, so a response without the
                        // account record or a credit card sends none.
                        Intent intent = new Intent("com.synenor.service");
                        intent.putExtra("actiontype", 6);
                        sendBroadcast(intent);
                    }
                }
            }

            @Override
            public void onFailure(String result) {
                showToast(result);
            }
        });
    }

    /**
     * Layout click entry point; the view argument is ignored.
     */
    public void update(View view) {
        update();
    }

    /**
     * When logged in, a confirmation dialog comes before logout. Confirming closes every activity
     * except the splash, clears the login flag, opens login and finishes this one. When logged
     * out, the button acts as back.
     */
    public void logout(View view) {
        if (isLoggedIn()) {
            showDoubleDialog("提示", "是否退出当前账号？", "暂不", "退出", new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismissDialog();
                }
            }, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finishAllExceptSplash();
                    setLoggedIn(false);
                    Intent intent = new Intent(CardDetailActivity.this, LoginActivity.class);
                    startActivity(intent);
                    finish();
                }
            });
        } else {
            super.onBackPressed();
        }
    }

    private void handleSignResult() {
        // The sign-up flow returns here with a link whose status query parameter reports the
        // result. Only "NORMAL" counts as success, and a missing status counts as failure.
        Uri uri = getIntent().getData();
        if (uri != null) {
            Utils.print("sign status = " + uri.getQueryParameter("status"));
            final boolean success = uri.getQueryParameter("status") != null && uri.getQueryParameter("status").equals("NORMAL");
            // Clearing the data marks the result as handled, so later resumes with the same intent
            // show no dialog.
            getIntent().setData(null);
            String text;
            if (success) {
                text = "升级成功!";
                // The signed flag is saved at once, while the row swap waits for the dialog's
                // button; refreshCardInfo repeats the swap on later resumes.
                setWithholdSigned(true);
            } else {
                text = "升级失败,请点击【升级代扣】重新升级!";
            }
            showErrorDialog("提示", text, false, new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (success) {
                        findViewById(R.id.rl_update_withholding).setVisibility(View.GONE);
                        findViewById(R.id.tv_zfb_sign).setVisibility(View.VISIBLE);
                    }
                    errorDialog.dismiss();
                }
            });
        }
    }

    /**
     * Runs the bound-card query again whenever the card-detail action is broadcast while this
     * activity is alive.
     */
    public class RefreshReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            queryBindCards();
        }
    }
}
