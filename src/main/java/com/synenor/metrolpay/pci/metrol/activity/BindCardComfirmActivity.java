/*
 * Collects the cardholder's name, card number, ID number and phone number, checks them, and passes
 * an add-card request to CheckCodeActivity for SMS verification. initViews hides the CVN and
 * validity rows and puts a BankCardNumberWatcher on the card-number field. next checks the
 * agreement box and then each field in turn, and stops at the first problem with a toast. It then
 * writes the request as JSON into a Bundle, along with display values and any voucher extras from
 * the caller. choosebank fills a dialog from bankCardTypes and keeps the chosen bank's details in
 * the fields it sets.
 */
package com.synenor.metrolpay.pci.metrol.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.synenor.metrolpay.R;
import com.synenor.metrolpay.pci.metrol.RequestModel.AddCardRequest;
import com.synenor.metrolpay.pci.metrol.Utils.ParamUtil;
import com.synenor.metrolpay.pci.metrol.Utils.Utils;
import com.synenor.metrolpay.pci.metrol.config.SMSType;
import com.synenor.metrolpay.pci.metrol.model.BankCardType;
import com.synenor.metrolpay.widget.BankCardNumberWatcher;

import java.util.ArrayList;

public class BindCardComfirmActivity extends BaseActivity {

    EditText bankNoEdit, phoneEdit, nameEdit, certNumEdit;
    String bankNo;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bind_card_comfirm);

        initViews();
    }

    /**
     * Backs the choosebank dialog; bankItems is rebuilt from it in the same order, so dialog index
     * i refers to bankCardTypes.get(i).
     */
    ArrayList<BankCardType> bankCardTypes;
    /**
     * Set only by the choosebank dialog callback; next builds its request from fixed values and
     * the typed fields instead.
     */
    private String bankName,cardTypeLabel,selectedBankNo,accountType;
    String[] bankItems;
    private void initViews() {

        bankCardTypes = new ArrayList<>();

        // Both the label rows and the input rows for CVN and validity are hidden, and next applies
        // no checks to those inputs.
        findViewById(R.id.l_cvn).setVisibility(View.GONE);
        findViewById(R.id.l_validate).setVisibility(View.GONE);
        findViewById(R.id.ly_cvn).setVisibility(View.GONE);
        findViewById(R.id.ly_validate).setVisibility(View.GONE);

        certNumEdit = (EditText) findViewById(R.id.et_certNum);
        nameEdit = (EditText) findViewById(R.id.et_name);
        phoneEdit = (EditText) findViewById(R.id.et_phonenum);
        bankNoEdit = (EditText) findViewById(R.id.et_bankno);
        // next removes spaces from this field before using it, so any spacing the watcher adds
        // never reaches the request.
        BankCardNumberWatcher textWatcher = new BankCardNumberWatcher(bankNoEdit);
        bankNoEdit.addTextChangedListener(textWatcher);

    }

    public void next(View view) {
        // The agreement checkbox is checked before any field, so an unticked box shows its toast
        // even when every field is empty.
        CheckBox cb = (CheckBox) findViewById(R.id.cb_xieyi);
        if (!cb.isChecked()) {
            showToast("请先阅读并勾选协议");
            return;
        }
        String certNum = certNumEdit.getText().toString();
        // Spaces and newlines are both removed from the name, so "Li Ming\n" becomes "LiMing".
        String name = nameEdit.getText().toString().replace(" ","");
        if (name.contains("\n")){
            name = name.replace("\n","");
        }
        // Kept in the bankNo field with spaces removed, e.g. "1234 5678" becomes "12345678".
        bankNo = bankNoEdit.getText().toString().replace(" ","");
        String  phonenum = phoneEdit.getText().toString();
        ((EditText)findViewById(R.id.et_cvn)).getText().toString();
        ((EditText)findViewById(R.id.et_validate)).getText().toString();

        // The checks run in this order: name, card number, ID number, phone. The ID number and
        // phone also go through ParamUtil format checks, and each failure returns without
        // navigating.
        if (TextUtils.isEmpty(name)) {
            showToast("开户名不能为空");
            return;
        }
        if (TextUtils.isEmpty(bankNo)) {
            showToast("银行号不能为空");
            return;
        }

        if (TextUtils.isEmpty(certNum)) {
            showToast("证件号不能为空");
            return;
        }else {
            if (!ParamUtil.checkCertNo(certNum)) {
                showToast("证件号码格式错误");
                return;
            }
        }
        if (TextUtils.isEmpty(phonenum)) {
            showToast("手机号不能为空");
            return;
        }else {
            if (!ParamUtil.checkPhonenum(phonenum)) {
                showToast("手机号码格式错误");
                return;
            }
        }
        // actionType, tranCode, bankNo, certType, accountType and bankName are fixed literals. The
        // typed card number goes into accountNo, not bankNo.
        AddCardRequest req = new AddCardRequest();
        req.actionType = "01";
        req.tranCode = "pay_action_000006";
        req.bankNo = "1001" ;

        req.customerId = getCustomerId();
        req.accountNo = bankNo;
        req.userName= name;
        req.phoneNo = phonenum;
        req.certType = "01";
        req.accountType = "30";
        // Uppercased only after checkCertNo has run on the raw text, so the check sees the input
        // as typed.
        req.certNo = certNum.toUpperCase();
        Utils.print("certNo---"+req.certNo);
        req.bankName = "银联卡";
        Bundle bundle = new Bundle();
        bundle.putString("actionFlag", SMSType.BIND_CARD);

        // CheckCodeActivity receives the whole request as a JSON string under "params". actionFlag
        // tells it the SMS purpose is BIND_CARD.
        bundle.putString("params",req.getJsonParams().toString());

        bundle.putString("bankno",bankNo);
        bundle.putString("bankname","银联卡");
        bundle.putString("accounttype","03");

        bundle.putString("phonenum",phonenum);

        // Copied only when the caller supplied extras. A missing key gives false or null.
        // BindCardResultActivity reads the same three key names.
        if (getIntent().getExtras()!=null){
            bundle.putBoolean("isVoucher",getIntent().getExtras().getBoolean("isVoucher"));
            bundle.putString("txtAmt",getIntent().getExtras().getString("txtAmt"));
            bundle.putString("cardno",getIntent().getExtras().getString("cardno"));
        }
        navigateTo(CheckCodeActivity.class,bundle);
    }


    public void choosebank(View view){

        AlertDialog.Builder b = new AlertDialog.Builder(this,AlertDialog.THEME_HOLO_DARK);
        b.setTitle("选择银行卡类型");

        bankItems = new String[bankCardTypes.size()];

        for (int i = 0;i<bankCardTypes.size() ;i++
             ) {
            BankCardType type = bankCardTypes.get(i);
            // When bankWay is "0", the label gets the first card-kind suffix; any other value gets
            // the second.
            bankItems[i] = String.format("%s  %s",type.getBankName(),type.getBankWay().equals("0")?"储蓄卡":"信用卡");
        }
        b.setItems(bankItems, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                bankName = bankCardTypes.get(i).getBankName();
                // accountType is "10" when bankWay is "0" and "30" otherwise. The label is then
                // rebuilt from accountType, so it matches the list entry that was tapped.
                accountType = bankCardTypes.get(i).getBankWay().equals("0")?"10":"30";
                System.out.println("accounttype--"+accountType);
                selectedBankNo = bankCardTypes.get(i).getBankNo();
                cardTypeLabel =  String.format("%s  %s",
                        bankName,
                        accountType.equals("10")?"储蓄卡":"信用卡");
                ((TextView)findViewById(R.id.tv_cardType)).setText(cardTypeLabel);

            }

        });
        b.show();
    }

    public void gowebview(View view){
        Bundle bundle = new Bundle();
        // CreditLicenceActivity receives only a "title" key.
        bundle.putString("title","bind_bank_card");
        navigateTo(CreditLicenceActivity.class,bundle);

    }



}
