/*
 * Shows the customer's bound bank cards with masked numbers and a mark on the default card, and
 * lets the customer set a default or unbind one. The rows are rebuilt on every resume from the
 * cards stored through getBankCards, with getPayWay choosing the marked card. Choosing a default
 * sends a pay-way change and redraws on success; unbinding first asks the server whether the
 * Alipay withholding agreement is signed, deletes the card through the matching channel, and then
 * reloads the accounts with queryCards, which rewrites the stored cards, the shared user info in
 * GlobalAppliction and the QR account fields.
 */
package com.synenor.metrolpay.pci.metrol.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import com.google.gson.Gson;
import com.synenor.metrolpay.R;
import com.synenor.metrolpay.pci.metrol.GlobalAppliction;
import com.synenor.metrolpay.pci.metrol.RequestModel.DeleteCardReq;
import com.synenor.metrolpay.pci.metrol.RequestModel.ModifyUserReq;
import com.synenor.metrolpay.pci.metrol.RequestModel.QueryRequest;
import com.synenor.metrolpay.pci.metrol.RequestModel.ZFBSignQueryReq;
import com.synenor.metrolpay.pci.metrol.Utils.Utils;
import com.synenor.metrolpay.pci.metrol.net.ResponseCallback;
import com.synenor.metrolpay.pci.metrol.net.RequestSender;
import com.synenor.metrolpay.pci.metrol.model.BankInfo;
import com.synenor.metrolpay.pci.metrol.model.CardDetail;
import com.synenor.metrolpay.pci.metrol.model.QueryCardsResponse;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class BankCardListActivity extends BaseActivity {

    private ListView cardListView;

    private SimpleAdapter cardAdapter;

    /**
     * Backing list of cardAdapter, cleared and refilled in place. Each row keeps the full number
     * under "cardNo" for the item menu, the masked text under "bank_card_num" and, for the default
     * card only, an icon resource under "default".
     */
    private ArrayList<HashMap<String, Object>> cardList;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bank_card_list);

        cardListView = (ListView) findViewById(R.id.bankcard_list);
        cardListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
                openVoucherPage(position);

            }
        });

        cardList = new ArrayList<HashMap<String, Object>>();

        // The footer is added before setAdapter, which older Android versions require for ListView
        // header and footer views.
        View view = LayoutInflater.from(this).inflate(R.layout.bank_card_list_footview, null);
        cardListView.addFooterView(view);
        cardAdapter = new SimpleAdapter(this, cardList, R.layout.bank_card_item,
                new String[]{"bank_card_num", "default"}, new int[]{R.id.item_card_tv, R.id.iv_default}
        );

        cardListView.setAdapter(cardAdapter);

    }

    @Override
    protected void onResume() {
        super.onResume();

        // Refreshing here lets the list show cards changed elsewhere, such as after binding a new
        // card from the footer page.
        refreshCardList();
    }

    private void refreshCardList() {
        ArrayList<BankInfo> bankCards = getBankCards();

        cardList.clear();
        for (int i = 0; i < bankCards.size(); i++) {
            BankInfo bankInfo = bankCards.get(i);

            HashMap<String, Object> data = new HashMap<>();

            if (TextUtils.equals(getPayWay(), bankInfo.getBankNo()))
                data.put("default", R.drawable.main_default_icon);
            data.put("cardNo", bankInfo.getBankNo());
            // Keeps the first and last four characters, so "1234567890123456" shows as "1234 ****
            // **** 3456"; a number shorter than four characters would make substring throw.
            data.put("bank_card_num", String.format("%s **** **** %s", bankInfo.getBankNo().substring(0, 4),
                    bankInfo.getBankNo().substring(bankInfo.getBankNo().length() - 4)));

            cardList.add(data);
        }
        cardAdapter.notifyDataSetChanged();
    }


    public void clickFoot(View v) {
        navigateTo(BindCardComfirmActivity.class, null);
    }

    public void onBack(View view) {

        onBackPressed();
    }

    /**
     * 选项菜单
     *
     * @param position
     */
    private void openVoucherPage(final int position) {
        // The item index decides the action: 0 sets the card as default right away, 1 asks for
        // confirmation before unbinding.
        String[] items = new String[]{"设置为默认卡", "解绑"};
        AlertDialog.Builder builder = new AlertDialog.Builder(this, 3);
        builder.setTitle(null);
        builder.setItems(items, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {

                if (which == 1) {
                    showDoubleDialog("解绑", "您确定要解除绑定该卡吗？", "不了", "确定", new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dismissDialog();
                        }
                    }, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // position is the row index captured when the menu opened;
                            // checkAlipaySign passes it on to deleteCard.
                            checkAlipaySign(position);
                            dismissDialog();
                        }
                    });

                }
               else if (which == 0) {
                    requestPayWayChange((String) cardList.get(position).get("cardNo"));
                }
            }
        });
        builder.show();

    }

    /**
     * Sends the chosen account as the new pay way; only after the server accepts does it store it
     * locally and rebuild the rows so the default icon moves. Failures are shown as a toast with
     * the error code.
     */
    @Override
    protected void requestPayWayChange(final String accountNo) {
        ModifyUserReq req = new ModifyUserReq();
        req.actionType = "05";
        req.tranWay = "1001";
        req.tranAccount = accountNo;
        req.customerId = getCustomerId();
        req.tranCode = "pay_action_000011";

        RequestSender.send(req.getJsonParams(), new ResponseCallback() {
            @Override
            public void onSuccess(String errorCode) {
                setPayWay(accountNo);
                refreshCardList();
            }

            @Override
            public void onFailure(String errorCode) {
                showToast(errorCode);
            }
        });
    }

    /**
     * Reads the full card number from the row at position, so the list must not have changed since
     * the menu opened. On success that row is removed locally at once and queryCards then reloads
     * the accounts from the server; failures are only toasted.
     */
    private void deleteCard(final int position, String channelType) {
        String accountNo = (String) cardList.get(position).get("cardNo");
        DeleteCardReq req = new DeleteCardReq();
        req.accountNo = accountNo;
        req.customerId = getCustomerId();
        req.channelType = channelType;
        req.tranCode = "pay_action_000025";

        RequestSender.send(req.getJsonParams(), this, true, new ResponseCallback() {
            @Override
            public void onSuccess(String errorCode) {
                cardList.remove(position);
                cardAdapter.notifyDataSetChanged();
                queryCards();
            }

            @Override
            public void onFailure(String errorCode) {
                showToast(errorCode);
            }
        });
    }

    /**
     * Clears the stored cards and rebuilds them from the server's bound accounts. Rows with no
     * account type but rec type 03 supply the user's account number, phone and balance; account
     * types 10, 30 and 03 are bank cards; type 24 with rec type 02 or 21 fills the card kept in
     * user info or the cloud QR serial and account number. Other combinations are skipped.
     */
    public void queryCards() {
        QueryRequest request = new QueryRequest();
        request.tranCode = "pay_action_000005";
        request.customerId = getCustomerId();//设置客户ID
        request.queryType = "00";
        request.pageFlag = "0";
        request.queryFlag = "1";

        RequestSender.send(request.getJsonParams(), this, false, new ResponseCallback() {
            @Override
            public void onSuccess(String encrypt) {

                QueryCardsResponse qr = new Gson().fromJson(encrypt, QueryCardsResponse.class);
                clearCards();

                ArrayList<BankInfo> bankInfos = new ArrayList<>();
                List<CardDetail> list = qr.getiUserBindAccountIcoll();
                for (CardDetail detail : list) {
                    if (detail.getAccountType() == null) {
                        if (detail.getRecType().equals("03")) {
                            GlobalAppliction.instance.userInfo.setAccountNo(detail.getAccountNo());
                            setAccountNo(detail.getAccountNo());
                            setPhoneNo(detail.getUserName());
                            GlobalAppliction.instance.userInfo.setPhonenum(detail.getUserName());
                            GlobalAppliction.instance.userInfo.setBalance(detail.getTotalBalance());
                        }

                    } else {
                        if (detail.getAccountType().equals("10") || detail.getAccountType().equals("30") || detail.getAccountType().equals("03")) {
                            BankInfo bankInfo = new BankInfo();
                            bankInfo.setBankName(detail.getBankName());
                            bankInfo.setBankNo(detail.getAccountNo());
                            // Only type 10 is labelled 储蓄卡; types 30 and 03 both get 信用卡.
                            bankInfo.setBankType(detail.getAccountType().equals("10") ? "储蓄卡" : "信用卡");
                            bankInfos.add(bankInfo);

                            System.out.println("main flag ==" + detail.getMainCardFlag());
                            // A card flagged 1 by the server is made the default through
                            // requestPayWayChange, whose success path also calls refreshCardList
                            // to redraw the rows from the stored cards.
                            if(TextUtils.equals("1", detail.getMainCardFlag()))//判断是否是默认的卡 0 1
                                requestPayWayChange(detail.getAccountNo());

                            addCard(0, detail.getAccountNo());
                        } else if (detail.getAccountType().equals("24") && detail.getRecType().equals("02")) {
                            addCard(6, detail.getAccountNo());
                            GlobalAppliction.instance.userInfo.setGzCard(detail);
                        } else if (detail.getAccountType().equals("24") && detail.getRecType().equals("21")) {
                            setBankSerialNo(detail.getBankcardSerialNo());
                            setQrAccNo(detail.getAccountNo());
                        }
                    }

                }

            }

            // The stored cards are left as they were, since clearCards only runs on success.
            @Override
            public void onFailure(String errorCode) {
            }
        });
    }

    public void more(View v) {
        navigateTo(BindCardComfirmActivity.class, null);
    }

    /**
     * 查询支付宝代扣签约状态，据此选择解绑渠道
     */
    private void checkAlipaySign(final int position) {
        ZFBSignQueryReq req = new ZFBSignQueryReq();
        req.customerId = getCustomerId();
        req.channelNo = "02";
        RequestSender.send(true, req.getJsonParams(), BankCardListActivity.this, false, new ResponseCallback() {
            @Override
            public void onSuccess(String content) {
                Utils.print("api_union_000142 = " + content);
                try {
                    JSONObject json = new JSONObject(content);
                    // A resp_code of 000000 means the agreement is signed and the card is deleted
                    // through channel 03; any other code and a request failure use channel 01,
                    // while a response that cannot be parsed deletes nothing.
                    if (json.getString("resp_code").equals("000000")) {
                        deleteCard(position,"03");
                    } else {
                        deleteCard(position,"01");
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(String errorCode) {
                Utils.print("api_union_000142 =  " + errorCode);
                deleteCard(position,"01");
            }
        });
    }
}
