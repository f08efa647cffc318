/*
 * Shows a grid of fixed top-up amounts, highlights the tapped one and records its price string in
 * amount. voucher() then passes that amount, together with the card type and card number from the
 * launching intent, to VoucherOrderActivity. The selection lives only in amount and the item
 * backgrounds, so nothing is chosen until an item is tapped. A text watcher and formatAmount turn
 * typed digits into a two-decimal amount, treating the digits as cents.
 */
package com.synenor.metrolpay.pci.metrol.activity;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import com.synenor.metrolpay.R;
import com.synenor.metrolpay.pci.metrol.Utils.Utils;
import com.synenor.metrolpay.pci.metrol.adapter.ValueTypeAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class SyneNorVoucherActivity extends BaseActivity {

    private EditText amountInput;
    private GridView priceGrid;
    private ArrayList<Map<String, String>> priceItems;
    private TextView amountLabel;
    String amount;
    private String displayAmount="";
    private final int requestCode=2002;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_voucher);

            loadPriceOptions();
    }

    private void loadPriceOptions() {
        String[] names = {"10元", "20元", "30元", "50元"};
        // The four arrays are parallel by index, so item i combines names[i], priceIds[i] and
        // prices[i]. Every priceId is an empty string.
        String[] priceIds = {"", "", "", ""};
        String[] prices = {"10.00", "20.00", "30.00", "50.00"};

        priceItems = new ArrayList<Map<String, String>>();
        for (int i = 0; i < names.length; i++) {
            Map<String, String> item = new HashMap<String, String>();
            item.put("priceName", names[i]);
            item.put("priceId", priceIds[i]);
            item.put("price", prices[i]);
            priceItems.add(item);
        }

        priceGrid = (GridView) findViewById(R.id.gv_faceType);
        ValueTypeAdapter adapter = new ValueTypeAdapter(
                this,
                priceItems,
                R.layout.activity_value_type,
                new String[]{"priceName", "price"},
                new int[]{R.id.tv_priceName});
        // A transparent selector stops the grid's default press highlight from drawing over the
        // custom item backgrounds.
        priceGrid.setSelector(new ColorDrawable(0));
        priceGrid.setAdapter(adapter);
        priceGrid.setOnItemClickListener(priceClickListener);
    }

    AdapterView.OnItemClickListener priceClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View rootView, int position, long id) {
            // reset backgrounds
            for (int i = 0; i < parent.getChildCount(); i++) {
                View view = parent.getChildAt(i);
                // Items are matched by tag, so each item view needs a non-null tag. Every item
                // except the tapped one is reset to the default style and dark text.
                if (!view.getTag().equals(rootView.getTag())) {
                    TextView textView = (TextView) view.findViewById(R.id.tv_priceName);
                    view.setBackgroundResource(R.drawable.value_item_style);
                    textView.setTextColor(Color.parseColor("#212121"));
                }
            }
            // position indexes priceItems directly, e.g. tapping the third item sets amount to
            // "30.00".
            amount = priceItems.get(position).get("price");

            TextView textView = (TextView) rootView.findViewById(R.id.tv_priceName);
            textView.setTextColor(Color.WHITE);
            GradientDrawable gradientDrawable = new GradientDrawable();
            gradientDrawable.setShape(GradientDrawable.RECTANGLE);

            gradientDrawable.setCornerRadii(new float[]{15, 15, 15, 15, 15, 15, 15, 15});
            gradientDrawable.setStroke(2, Color.parseColor("#d93140"));
            gradientDrawable.setColor(Color.parseColor("#d93140"));
            // setBackground needs API 16. Below that, the tapped item keeps its old background but
            // still gets white text.
            if (Build.VERSION.SDK_INT >= 16) {
                rootView.setBackground(gradientDrawable);
            }
        }
    };

    private TextWatcher amountWatcher = new TextWatcher() {
        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            // Empty input shows "0.00". Input that parses to zero is cleared, so the amount can't
            // start with 0.
            if (TextUtils.isEmpty(s.toString())) {
                amountLabel.setText("0.00");
            } else {
                //不能以0开头
                if (Integer.parseInt(s.toString()) == 0) {
                    s.clear();
                }
                String txtAmount = formatAmount(s);
                amountLabel.setText(txtAmount);
            }
        }
    };


    /**
     * 跳转到充值订单页
     * @param view
     */

    public void voucher(View view){
        if (TextUtils.isEmpty(amount)){
            showToast("请选择充值金额");
            return;
        }
        // Amounts longer than 8 characters are rejected. The grid prices are at most 5 characters,
        // e.g. "50.00".
        if (amount.length()>8){
            showToast("输入金额不正确");
            return;
        }
        Bundle bundle=new Bundle();
        // The launching intent must carry extras with cardtype and cardno, because getExtras() is
        // read without a check.
        bundle.putInt("cardtype",getIntent().getExtras().getInt("cardtype"));
        bundle.putString("amount",amount);
        bundle.putBoolean("isVoucher",true);
        Utils.print("cardno = "+getIntent().getExtras().getString("cardno"));
        bundle.putString("cardno",getIntent().getExtras().getString("cardno"));
        navigateTo(VoucherOrderActivity.class,bundle);
    }


    /**
     * 将输入的数字转换为金额
     *
     * @param s
     * @return
     */
    private String formatAmount(Editable s) {
        // Dots are removed and the digits are read as cents: "5" gives "0.05", "25" gives "0.25"
        // and "125" gives "1.25".
        String amount = s.toString().trim().replace(".", "");
        int len = amount.length();
        if (len < 2) {
            if (len == 0) {
                displayAmount= "0.00";
            } else {
                displayAmount="0." + "0" + amount;
            }
        } else if (len == 2) {
            displayAmount="0." + amount;
        } else if (len == 3) {
            displayAmount= amount.substring(0, 1) + "." + amount.substring(1);
        } else {
            //去掉首位的0
            int startIndex = 0;
            // Prefixes up to len-3 are scanned, and each prefix that parses to 0 moves startIndex
            // past it. E.g. "00125" has prefixes "0" and "00", so startIndex becomes 2, temp
            // becomes "125" and the result is "1.25".
            for (int i = 1; i <= len - 3; i++) {
                long l = Long.parseLong(amount.substring(0, i));
                if (l <= 0)
                    startIndex = i;
            }
            String temp = amount.substring(0 + startIndex);

            // 判断是否超出最大的输入值
            if (temp.length() < 8) {
                displayAmount= temp.substring(0, temp.length() - 2) + "."
                        + temp.substring(temp.length() - 2);
            } else {
                s.delete(amountInput.getSelectionStart() - 1,
                        amountInput.getSelectionEnd());
                amountInput.setText(s);
                amountInput.setSelection(s.length());
            }
        }
        return displayAmount;
    }

}
