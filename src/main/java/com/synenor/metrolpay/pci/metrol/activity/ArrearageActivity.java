/*
 * Lists the customer's unpaid cloud QR transfers and lets the customer pay them. queryArrears
 * requests one page of records, fills the records list that backs the SimpleAdapter, shows the
 * count and the fee amount, and keeps two values for payment: feeAmount and rechargeListData, a
 * JSON array of each transfer's amount and order flow number. activeQr converts the amount to fen
 * and passes both to CreditLicenceActivity.
 */
package com.synenor.metrolpay.pci.metrol.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.google.gson.Gson;
import com.synenor.metrolpay.R;
import com.synenor.metrolpay.pci.metrol.RequestModel.CLoudQRStatusReq;
import com.synenor.metrolpay.pci.metrol.Utils.DateUtil;
import com.synenor.metrolpay.pci.metrol.net.ResponseCallback;
import com.synenor.metrolpay.pci.metrol.net.RequestSender;
import com.synenor.metrolpay.pci.metrol.model.CloudQRStatusResp;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ArrearageActivity extends BaseActivity {
    private ListView listView;
    /**
     * Backing list of the adapter, changed in place; each map holds "date" and "amt" for the item
     * layout's two text views.
     */
    private ArrayList<HashMap<String, String>> records;
    private SimpleAdapter adapter;
    private TextView countText, totalAmountText, balanceText;
    private List<CloudQRStatusResp.IUserTransferIcollBean> transfers;
    private String feeAmount, rechargeListData;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_arrearage);
        initViews();
    }

    private void initViews() {
        records = new ArrayList<>();
        listView = (ListView) findViewById(R.id.listView);
        countText = (TextView) findViewById(R.id.tv_count);
        balanceText = (TextView) findViewById(R.id.tv_balance);
        totalAmountText = (TextView) findViewById(R.id.tv_totalAmt);
        adapter = new SimpleAdapter(ArrearageActivity.this, records, R.layout.arrearage_item, new String[]{"date", "amt"},
                new int[]{R.id.tv_date, R.id.tv_amt});

        listView.setAdapter(adapter);
        queryArrears();
    }

    public void queryArrears() {
        CLoudQRStatusReq req = new CLoudQRStatusReq();
        req.tranCode = "pay_action_000007";
        req.customerId = getCustomerId();
        req.orderChannel = "1";
        req.accountNo = getQrAccNo();

        // The request asks for records from position 1 with 20 per page, so only the transfers in
        // that one page are listed and put into rechargeListData.
        req.transferStt = "99";
        req.bsnCode = "000402";
        req.rechargeFlag = "0";
        req.pageFlag = "1";
        req.turnPageBeginPos = "1";
        req.turnPageShowNum = "20";

        RequestSender.send(req.getJsonParams(), this, true, new ResponseCallback() {
            @Override
            public void onSuccess(String content) {
                CloudQRStatusResp resp = new Gson().fromJson(content, CloudQRStatusResp.class);
                transfers = resp.getIUserTransferIcoll();
                // The count is the number of returned transfers, while both totals show the
                // server's fee amount rather than a sum of the rows.
                countText.setText(String.format("%s 次",transfers.size()));
                feeAmount = resp.getFeeAmount();
                balanceText.setText(feeAmount);
                totalAmountText.setText(String.format("%s 元",feeAmount));
                JSONArray jsonArray = new JSONArray();
                for(int i = 0; i < transfers.size(); i++){
                    HashMap<String, String> map = new HashMap<>();
                    String rideTime = transfers.get(i).getRideTime();
                    // Falls back to the transfer date when the ride time is empty or the literal
                    // text "null"; either value is parsed as yyyyMMddHHmmss and reformatted with
                    // dashes and colons for display.
                    if(TextUtils.isEmpty(rideTime) || rideTime.equals("null")){
                        rideTime = transfers.get(i).getTransferDate();
                    }
                    map.put("date", DateUtil.dateToString(DateUtil.stringtoDate(rideTime, "yyyyMMddHHmmss"), "yyyy-MM-dd HH:mm:ss"));
                    map.put("amt", transfers.get(i).getTransferAmount() + "元");
                    records.add(map);
                    JSONObject json = new JSONObject();
                    try {
                        json.put("txnAmt", transfers.get(i).getTransferAmount());
                        json.put("rechargeFlowNo", transfers.get(i).getOrderFlowNo());
                        jsonArray.put(json);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                }
                // The pay button stays hidden unless at least one transfer came back.
                if(transfers.size() > 0){
                    findViewById(R.id.btn_pay).setVisibility(View.VISIBLE);
                }
                System.out.println("rechargeListData == " + jsonArray.toString());
                rechargeListData = jsonArray.toString();
                // Needed because the rows were added to the adapter's list after it was attached
                // to the view.
                adapter.notifyDataSetChanged();
            }

            @Override
            public void onFailure(String errorCode) {
            }
        });
    }

    public void activeQr(View v) {
        Bundle b = new Bundle();
        // feeAmount is only set after queryArrears succeeds; totalAmt is sent in fen.
        b.putString("totalAmt", yuanToFen(feeAmount));
        b.putString("rechargeListData", rechargeListData);
        b.putString("title", "pay");
        navigateTo(CreditLicenceActivity.class, b);
    }

    /**
     * Converts a yuan amount string to whole fen by text handling, without floating point:
     * currency signs and commas are stripped, the decimal point removed and the fraction padded or
     * cut to two digits, not rounded. For example "12" gives 1200, "12.5" gives 1250, "12.345"
     * gives 1234, "12." gives 1200, and "0.05" gives 5 because Long.valueOf drops the leading
     * zeros.
     */
    public static String yuanToFen(String price) {
        String value = "0";
        price = price.replaceAll("\\$|\\￥|\\,", ""); // 处理包含, ￥ 或者$的金额
        int pos = price.indexOf("."); // 找到小数点的位置
        int len = price.length();
        if (pos == -1) { // 如果是整数
            value = price + "00";
        } else if ((len - pos) >= 3) { // 如果有两位及以上小数，截取两位
            value = price.substring(0, pos + 3).replace(".", "");
        } else if ((len - pos) == 2) {
            value = price.substring(0, pos + 2).replace(".", "") + "0";
        } else {
            value = price.substring(0, pos + 1).replace(".", "") + "00";
        }
        return Long.valueOf(value).toString();
    }
}
