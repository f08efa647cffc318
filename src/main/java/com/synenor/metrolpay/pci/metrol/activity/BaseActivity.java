/*
 * Serves as the common base for the app's screens. Each instance adds itself to a shared static
 * activity list when created and leaves it when destroyed, so any screen can close the others.
 * Per-user state lives in the private "user_info" preferences. Most keys there are a field name
 * plus "_" plus the saved customer id, and the bound-card list is a JSON array stored under the
 * customer id itself. So setCustomerId or fetchCustomerId must have stored an id before those
 * values belong to a given user. The class also provides shared dialogs, a loading indicator,
 * slide transitions, NFC host-card-emulation checks and a resend countdown timer.
 */
package com.synenor.metrolpay.pci.metrol.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.nfc.NfcAdapter;
import android.nfc.cardemulation.CardEmulation;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Vibrator;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.synenor.metrolpay.R;
import com.synenor.metrolpay.pci.metrol.GlobalAppliction;
import com.synenor.metrolpay.pci.metrol.RequestModel.JsonRequestModel;
import com.synenor.metrolpay.pci.metrol.RequestModel.LoginRequest;
import com.synenor.metrolpay.pci.metrol.RequestModel.ModifyUserReq;
import com.synenor.metrolpay.pci.metrol.Utils.Sha1;
import com.synenor.metrolpay.pci.metrol.Utils.Utils;
import com.synenor.metrolpay.pci.metrol.net.ResponseCallback;
import com.synenor.metrolpay.pci.metrol.net.RequestSender;
import com.synenor.metrolpay.pci.metrol.model.BankInfo;
import com.synenor.metrolpay.pci.metrol.model.ProductsResp;
import com.synenor.metrolpay.pci.metrol.service.HceService;
import com.tordano.metrol.activity.SplashActivity;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BaseActivity extends Activity {

    protected final String accountKey = "Account";
    protected final String userInfoPrefsName = "user_info";
    /**
     * Opened in onCreate and read by every getter below, so none of them may be called before
     * onCreate has run.
     */
    SharedPreferences prefs;
    /**
     * Holds the most recently built common dialog (double, activation or recharge); building a new
     * one replaces the reference, so dismissDialog, isDialogShowing and onPause only see the
     * latest.
     */
    Dialog dialog;
    SharedPreferences.Editor prefsEditor;
    /**
     * Shared by every instance and process-wide; entries are added in onCreate and removed in
     * onDestroy, which lets finishAll and finishAllExceptSplash reach screens other than the
     * current one.
     */
    public static List<Activity> activityStack = new ArrayList<Activity>();
    /**
     * Created lazily on first use and then reused, so repeated show calls display one indicator
     * rather than stacking new ones.
     */
    Dialog loadingDialog;
    /**
     * Rebuilt on each showErrorDialog call and kept separate from the common dialog field, so
     * onPause does not cancel it.
     */
    protected Dialog errorDialog;
    NfcAdapter nfcAdapter;
    /**
     * Set by checkNfc and cleared when the user declines the NFC settings prompt; true only after
     * NFC is present, enabled and host card emulation is supported.
     */
    boolean hceReady;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registration happens before anything else in setup so that a later finishAll can also
        // close this screen.
        activityStack.add(BaseActivity.this);
        GlobalAppliction.instance.attach(this);
        if (prefs == null) {
            prefs = getSharedPreferences("user_info", Context.MODE_PRIVATE);
        }
        // A single editor is kept for the activity's lifetime; every setter writes through it and
        // calls commit, so each value is persisted synchronously before the setter returns.
        prefsEditor = prefs.edit();
    }

    public void setBankSerialNo(String bankSerialNo) {
        // Prefixing with the customer id keeps one user's value from being read by another on the
        // same device; for customer id "C1" the key becomes "BankSeriealNo_C1".
        prefsEditor.putString("BankSeriealNo_" + getCustomerId(), bankSerialNo);
        prefsEditor.commit();
    }

    public String getQrAccNo() {
        return prefs.getString("QRAccNo_" + getCustomerId(), "");
    }

    public void setQrAccNo(String qrAccNo) {
        prefsEditor.putString("QRAccNo_" + getCustomerId(), qrAccNo);
        prefsEditor.commit();
    }

    public int getCardStatus() {
        return prefs.getInt("CardStatus_" + getCustomerId(), 0);
    }

    public void setCardStatus(int status) {
        prefsEditor.putInt("CardStatus_" + getCustomerId(), status);
        prefsEditor.commit();
    }

    public int getQrStatus() {
        return prefs.getInt("QRStatus_" + getCustomerId(), 0);
    }

    public void setQrStatus(int qrStatus) {
        prefsEditor.putInt("QRStatus_" + getCustomerId(), qrStatus);
        prefsEditor.commit();
    }

    public String getBankSerialNo() {
        return prefs.getString("BankSeriealNo_" + getCustomerId(), "");
    }

    /**
     * Walks the stored card array and returns the number of the first entry whose cardtype is 0,
     * or "" when nothing is stored, no such entry exists, or the JSON cannot be parsed.
     */
    public String getDebitCardNo() {
        String debitCardNo = "";
        String cards = getCardsJson();
        Utils.print("cards ---" + cards);
        if (!TextUtils.isEmpty(cards)) {
            try {
                JSONArray array = new JSONArray(cards);

                for (int i = 0; i < array.length(); i++) {
                    JSONObject object = array.getJSONObject(i);
                    if (object.getInt("cardtype") == 0) {
                        debitCardNo = object.getString("cardno");
                        break;
                    }
                }
            } catch (JSONException e) {
                // A parse failure is only logged, and whatever was found before it is returned, so
                // callers get "" rather than an exception.
                e.printStackTrace();
            }

        }
        return debitCardNo;
    }

    /**
     * Collects every cardtype-0 entry in stored order, each wrapped as a BankInfo; entries read
     * before a JSON error are still returned.
     */
    public ArrayList<BankInfo> getBankCards() {
        ArrayList<BankInfo> cards = new ArrayList<BankInfo>();
        String cardsArr = getCardsJson();
        if (!TextUtils.isEmpty(cardsArr)) {
            try {
                JSONArray array = new JSONArray(cardsArr);

                for (int i = 0; i < array.length(); i++) {
                    JSONObject object = array.getJSONObject(i);
                    if (object.getInt("cardtype") == 0) {
                        BankInfo info = new BankInfo();
                        // Every entry gets the same fixed display label; only the number differs
                        // between cards.
                        info.setBankName("银联卡");
                        info.setBankNo(object.getString("cardno"));
                        cards.add(info);
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return cards;
    }

    /**
     * Stops at the first entry with cardtype 6; a missing, empty or unparsable list yields false.
     */
    public boolean hasCreditCard() {
        boolean hasCreditCard = false;
        String cards = getCardsJson();
        Utils.print("cards ---" + cards);
        if (!TextUtils.isEmpty(cards)) {
            try {
                JSONArray array = new JSONArray(cards);

                for (int i = 0; i < array.length(); i++) {
                    JSONObject object = array.getJSONObject(i);

                    if (6 == object.getInt("cardtype")) {
                        hasCreditCard = true;
                        break;
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return hasCreditCard;
    }

    /**
     * Same scan as hasCreditCard but returns the first cardtype-6 number, or "" when there is
     * none.
     */
    public String getCreditCardNo() {
        String creditCardNo = "";
        String cardsArr = getCardsJson();
        if (!TextUtils.isEmpty(cardsArr)) {
            try {
                JSONArray array = new JSONArray(cardsArr);

                for (int i = 0; i < array.length(); i++) {
                    JSONObject object = array.getJSONObject(i);
                    if (6 == object.getInt("cardtype")) {
                        creditCardNo = object.getString("cardno");
                        break;
                    }

                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return creditCardNo;
    }


    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * Derived from getDebitCardNo, so it shares that method's rules: any stored cardtype-0 entry
     * with a non-empty number counts.
     */
    public boolean hasDebitCard() {
        return !TextUtils.isEmpty(getDebitCardNo());
    }


    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Pairs with the left-push animation used by navigateTo, so going back slides the opposite
        // way.
        this.overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
    }

    /**
     * Signature takes a View so layouts can bind it directly as a click handler.
     */
    public void goBack(View v) {
        onBackPressed();
    }

    /**
     * Login flag and user id are stored without the customer-id suffix, so they are device-wide
     * rather than per customer.
     */
    public void setLoggedIn(boolean isLogin) {
        prefsEditor.putBoolean("login_status", isLogin);
        prefsEditor.commit();
    }

    public void setUserId(String userId) {
        prefsEditor.putString("userId", userId);
        prefsEditor.commit();
    }

    public String getSavedUserId() {
        return prefs.getString("userId", "");
    }

    public boolean isLoggedIn() {
        return prefs.getBoolean("login_status", false);
    }

    /**
     * Balance is stored as the string it was given; nothing here parses or checks it.
     */
    public void setBalance(String balance) {
        prefsEditor.putString("balance_" + getCustomerId(), balance);
        prefsEditor.commit();
    }

    public void setAccountNo(String accountNo) {
        prefsEditor.putString("accountNo_" + getCustomerId(), accountNo);
        prefsEditor.commit();
    }

    public String getAccountNo() {
        return prefs.getString("accountNo_" + getCustomerId(), "");
    }

    public void setPhoneNo(String phoneNo) {
        prefsEditor.putString("phoneNo_" + getCustomerId(), phoneNo);
        prefsEditor.commit();
    }

    public String getPhoneNo() {
        return prefs.getString("phoneNo_" + getCustomerId(), "");
    }

    public void setOrderId(String orderId) {
        prefsEditor.putString("orderId_" + getCustomerId(), orderId);
        prefsEditor.commit();
    }

    public String getOrderId() {
        return prefs.getString("orderId_" + getCustomerId(), "");
    }

    public void setCardInfo(String cardInfo) {
        prefsEditor.putString("cardinfo_" + getCustomerId(), cardInfo);
        prefsEditor.commit();
    }

    public String getCardInfo() {
        return prefs.getString("cardinfo_" + getCustomerId(), "");
    }

    public String getBalance() {
        return prefs.getString("balance_" + getCustomerId(), "");
    }

    /**
     * Appends a card to the customer's JSON list. For a nonzero type it overwrites the number of
     * an existing entry of that type; for type 0 it skips an exact duplicate number. Example: with
     * [{"cardtype":6,"cardno":"A"}] stored, addCard(6,"B") rewrites "A" to "B", while
     * addCard(0,"X") called twice keeps one "X".
     */
    public void addCard(int cardType, String cardNo) {
        // When the global restriction flag is on, types 1 and 2 are dropped silently without
        // touching storage.
        if (GlobalAppliction.appState.restrictCardTypes && (cardType == 2 || cardType == 1)) {
            return;
        }
        String cards = getCardsJson();
        JSONArray array;
        try {
            // getCardsJson returns null when nothing was ever stored and "" after clearCards; both
            // start a fresh array.
            if (TextUtils.isEmpty(cards)) {
                array = new JSONArray();
            } else {
                array = new JSONArray(cards);
                for (int i = 0; i < array.length(); i++) {
                    JSONObject object = array.getJSONObject(i);
                    // 非0类型的卡每种只保存一张，类型0的卡按卡号去重
                    if ( cardType == object.getInt("cardtype") ){
                        if (cardType != 0) {
                            array.getJSONObject(i).put("cardno", cardNo);
                            prefsEditor.putString(GlobalAppliction.appState.loginUser.getCustomerId(),array.toString());
                            prefsEditor.commit();
                            return;
                        } else if (cardNo.equals(object.get("cardno"))) {
                            return;
                        }

                    }
                }
            }

            // Reached only when no matching entry caused an early return, so the new card is
            // appended at the end.
            JSONObject object = new JSONObject();
            object.put("cardtype", cardType);
            object.put("cardno", cardNo);
            array.put(object);
            Utils.print("添加成功");
            // The whole array is re-serialised and stored under the bare customer id, the same key
            // getCardsJson reads.
            prefsEditor.putString(getCustomerId(), array.toString());
            prefsEditor.commit();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Stores an empty string rather than removing the key; readers treat this the same as no
     * cards.
     */
    public void clearCards() {
        prefsEditor.putString(getCustomerId(), "");
        prefsEditor.commit();
    }

    public void setApplied(boolean isApply) {
        prefsEditor.putBoolean("apply_" + getCustomerId(), isApply);
        prefsEditor.commit();
    }

    public boolean isApplied() {
        return prefs.getBoolean("apply_" + getCustomerId(), false);
    }

    /**
     * Returns null when nothing has been stored for the current customer, which is why callers
     * test with TextUtils.isEmpty instead of comparing against "".
     */
    public String getCardsJson() {
        Utils.print("cards--" + prefs.getString(getCustomerId(), null));
        return prefs.getString(getCustomerId(), null);
    }

    /**
     * Masks the saved pay-way account to its last four characters after a fixed label; for
     * "6222001234" it yields the label followed by " (**** 1234)". An unset value gives "".
     */
    public String getPayWayDisplay() {
        String accNo = prefs.getString("payway_" + getCustomerId(), "");
        if (TextUtils.isEmpty(accNo)) {
            return "";
        } else {
            return String.format("%s (**** %s)", "银联卡", accNo.substring(accNo.length() - 4));
        }
    }

    public String getPayWay() {
        return prefs.getString("payway_" + getCustomerId(), "");
    }

    public void setPayWay(String payWay) {
        Utils.print("set pay way--" + payWay);
        prefsEditor.putString("payway_" + getCustomerId(), payWay);
        prefsEditor.commit();
    }

    /**
     * Every per-customer key is built from this value, so changing it switches which stored data
     * all getters and setters see.
     */
    public String getCustomerId() {
        return prefs.getString("CustomerId", "");
    }

    /**
     * Requests the customer id for the saved user id and stores it when the reply arrives; the
     * call returns before that happens, so callers cannot read the new id right after calling.
     */
    public void fetchCustomerId() {
        // With at least five characters, substring(5) below cannot throw; exactly five characters
        // gives an empty string to hash.
        if (getSavedUserId().length() < 5) {
            showToast("手机号码格式不正确");
            return;
        }
        LoginRequest request = new LoginRequest();
        request.tranCode = "pay_action_000003";
        request.userId = getSavedUserId();
        // The password sent is the SHA result of the saved user id from its sixth character
        // onward, for example "12345678901" hashes "678901".
        request.password = Sha1.getSHA(getSavedUserId().substring(5));
        RequestSender.send(request.getJsonParams(), BaseActivity.this, false, new ResponseCallback() {
            @Override
            public void onSuccess(String response) {
                try {
                    JSONObject object = new JSONObject(response.toString());
                    // Only a parseable reply with a customerId field updates storage; otherwise
                    // the old id stays and the error is only logged.
                    setCustomerId(object.getString("customerId"));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(String error) {
                showToast(error);
            }
        });
    }

    public void setCustomerId(String customerId) {
        prefsEditor.putString("CustomerId", customerId);
        prefsEditor.commit();
    }

    /**
     * Starts the target screen with the optional extras and a left-push transition; a null bundle
     * means no extras are attached.
     */
    protected void navigateTo(Class target, Bundle extras) {
        Intent intent = new Intent();
        intent.setClass(this, target);
        if (extras != null) {
            intent.putExtras(extras);
        }
        startActivity(intent);
        this.overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
    }

    /*
     * 退出除启动页以外的所有activity
     */
    public void finishAllExceptSplash() {
        try {
            // Finishing does not remove entries here; removal happens later in each activity's
            // onDestroy. Any exception is logged and the loop stops.
            for (Activity activity : activityStack) {
                if (activity != null && !(activity instanceof SplashActivity)) {
                    activity.finish();
                }
            }
        } catch (Exception e) {
            Utils.printException(e);
        }
    }

    /*
     * 退出所有activity
     */
    public void finishAll() {
        // Same as finishAllExceptSplash but with no screen kept open.
        try {
            for (Activity activity : activityStack) {
                if (activity != null) {
                    activity.finish();
                }
            }
        } catch (Exception e) {
            Utils.printException(e);
        }
    }


    /**
     * 显示加载对话框,并设置是否可取消
     */
    public void showLoading(boolean cancelable){
        // The dialog must be shown first because showLoadingDialog is what creates it on first
        // use.
        showLoadingDialog();
        loadingDialog.setCancelable(cancelable);
    }

    /***
     * 加载对话框
     */
    public void showLoadingDialog() {
        try {
            // Built once per activity with the loading style and layout; later calls only re-apply
            // the window settings.
            if (loadingDialog == null) {
                loadingDialog = new Dialog(this, R.style.loadingdialog);
                loadingDialog.setContentView(R.layout.loading_layout);
            }
            Window dialogWindow = loadingDialog.getWindow();
            dialogWindow.setGravity(Gravity.CENTER_VERTICAL);
            dialogWindow.setLayout(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            // Prevents calling show again on a dialog that is already visible.
            if (!loadingDialog.isShowing())
                loadingDialog.show();
        } catch (Exception e) {
            Utils.printException(e);
        }
    }


    /*
     * 关闭加载对话框
     */
    public void dismissLoading() {
        // Relies on showLoadingDialog or showLoading having created the dialog earlier in this
        // activity.
        loadingDialog.dismiss();
    }

    // 显示弹出框
    public void showToast(String msg) {
        Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
    }

    // 显示公共弹出框
    public void showDoubleDialog(final String titleStr,final String contentStr,String cancelStr,String confirmStr, View.OnClickListener cancelListener,View.OnClickListener confirmListener) {
        // A new dialog is built on every call. Empty button texts keep the layout's defaults, and
        // the caller's listeners decide whether the dialog closes.
        dialog = new Dialog(this,
                android.R.style.Theme_Translucent_NoTitleBar);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.double_dialog);
        Button btn_cancel = (Button)dialog.findViewById(R.id.btn_cancel);
        Button btn_confirm = (Button)dialog.findViewById(R.id.btn_confirm);
        if(!TextUtils.isEmpty(cancelStr)){
            btn_cancel.setText(cancelStr);
        }
        if(!TextUtils.isEmpty(confirmStr)){
            btn_confirm.setText(confirmStr);
        }
        btn_cancel.setOnClickListener(cancelListener);
        btn_confirm.setOnClickListener(confirmListener);
        TextView tv_title = (TextView)dialog.findViewById(R.id.tv_dialog_title);
        tv_title.setText(titleStr);
        TextView tv_content = (TextView)dialog.findViewById(R.id.tv_dialog_content);
        tv_content.setText(contentStr);
        dialog.show();
    }

    /**
     * Shows an activation prompt. Tapping the content text opens the licence page, and confirming
     * requires the agreement box to be ticked before openVoucherPage runs for the given card type.
     */
    public void showActiveDialog(final String title,final String content,final int cardType) {
        dialog = new Dialog(this, android.R.style.Theme_Translucent_NoTitleBar);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.active_dialog);
        ((TextView)dialog.findViewById(R.id.tv_dialog_content)).setText(content);
        ((TextView)dialog.findViewById(R.id.tv_dialog_content)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The licence page receives a fixed "title" extra.
                Bundle bundle = new Bundle();
                bundle.putString("title", "metro");
                navigateTo(CreditLicenceActivity.class, bundle);
            }
        });
        ((TextView)dialog.findViewById(R.id.tv_dialog_title)).setText(title);
        final CheckBox checkBox = (CheckBox)dialog.findViewById(R.id.cb_xieyi);
        Button confirm = (Button)dialog.findViewById(R.id.btn_confirm);
        confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // An unticked box keeps the dialog open and only shows a reminder toast.
                if(checkBox.isChecked()){
                    openVoucherPage(cardType);
                    dialog.cancel();
                }else{
                    showToast("请先勾选协议");
                }

            }
        });

        ImageView close = (ImageView)dialog.findViewById(R.id.iv_close);
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.cancel();
            }
        });
        dialog.show();
    }


    /**
     * Not cancelable, so back and outside taps are ignored; only the caller's confirm listener can
     * act on it.
     */
    public void showRechargeDialog(View.OnClickListener listener) {
        dialog = new Dialog(this,android.R.style.Theme_Translucent_NoTitleBar);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.recharge_dialog);
        Button confirm = (Button)dialog.findViewById(R.id.btn_confirm);
        confirm.setOnClickListener(listener);
        dialog.setCancelable(false);
        dialog.show();
    }

    /**
     * Fetches the product list and picks the amount of the product matching the card type: id "60"
     * for type 3, id "24" for type 6. A zero amount goes straight to the bind-result page; any
     * other amount opens the voucher order page.
     */
    private void openVoucherPage(final int cardType){
        JsonRequestModel model = new JsonRequestModel();
        model.tranCode = "pay_action_000017";
        RequestSender.send(model.getJsonParams(), BaseActivity.this,true, new ResponseCallback() {
            @Override
            public void onSuccess(String response) {
                Bundle config = new Bundle();
                ProductsResp activeResp = new Gson().fromJson(response,ProductsResp.class);
                // Stays "0" when no product matches, which routes to the free path below.
                String amt = "0";
                // The loop does not break, so if several entries match, the last one's amount
                // wins.
                for(ProductsResp.IProductIdListBean listBean : activeResp.getIProductIdList()){
                    String id = listBean.getProductID();
                    if(TextUtils.equals(id,"60") && cardType == 3){
                        amt = listBean.getProductAmt();
                    }else if(TextUtils.equals(id,"24") && cardType == 6){
                        amt = listBean.getProductAmt();
                    }
                }
                // Amounts such as "0" or "0.00" both parse to zero and take this branch; a
                // non-numeric amount would throw from Float.valueOf.
                if(Float.valueOf(amt) == 0f){
                    config.putString("orderId","");
                    config.putString("txtAmt",amt);
                    config.putBoolean("isVoucher",false);
                    config.putInt("addId",cardType);
                    config.putBoolean("needQuery",false);
                    config.putString("cardno","");
                    navigateTo(BindCardResultActivity.class,config);
                }else{
                    // The paid path passes only the card type and amount; order details are left
                    // to the voucher page.
                    config.putInt("cardtype", cardType);
                    config.putString("amount",amt);
                    navigateTo(VoucherOrderActivity.class, config);
                }

            }

            @Override
            public void onFailure(String error) {
                showToast(error);
            }
        });
    }

    // 隐藏弹出框
    public void dismissDialog() {
        // Cancels only the dialog in the shared field, so an earlier replaced dialog is not
        // affected.
        if (dialog != null && dialog.isShowing()) {
            dialog.cancel();
        }
    }

    public boolean isDialogShowing(){
        if(dialog != null && dialog.isShowing()){
            return  true;
        }
        return false;
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Closing the common dialog when the screen pauses means it never stays up over another
        // activity.
        if (dialog != null && dialog.isShowing()) {
            dialog.cancel();
        }
    }

    @Override
    protected void onDestroy() {
        // Removal comes before the superclass call so the static list drops this screen as it is
        // torn down.
        activityStack.remove(this);
        super.onDestroy();
    }

    public void goHome(View v) {
        // 手机震动
        Vibrator vibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
        // A 50 ms vibration confirms the tap before the screens close.
        vibrator.vibrate(50);
        finishAllExceptSplash();
        // Other screens are finished first and a fresh splash screen is started; an already open
        // splash screen stays in place too.
        navigateTo(SplashActivity.class, null);

    }

    /**
     * Checks NFC in order: an adapter is present, NFC is enabled, host card emulation is
     * supported. The first failure stops with a message. Only when all pass is hceReady set and
     * the app offered as default payment service.
     */
    public void checkNfc() {
        try {
            nfcAdapter = NfcAdapter.getDefaultAdapter(this);
            if (nfcAdapter == null) {
                Toast.makeText(this, "未发现NFC设备!设备不支持NFC功能！", Toast.LENGTH_LONG).show();
                hceReady = false;
                return;
            } else {
                // When NFC is off, hceReady is left unchanged here; the settings dialog clears it
                // only if the user declines.
                if (!nfcAdapter.isEnabled()) {
                    Toast.makeText(this, "未开启NFC设备!请在系统设置中先启用NFC功能！", Toast.LENGTH_LONG).show();
                    showNfcSettingsDialog();
                    return;
                } else {
                    // A device can have NFC enabled yet lack host card emulation, so this is
                    // checked separately.
                    if (!getPackageManager().hasSystemFeature(PackageManager.FEATURE_NFC_HOST_CARD_EMULATION)) {
                        Toast.makeText(this, "该设备不支持HCE模式", Toast.LENGTH_LONG).show();
                        hceReady = false;
                        return;
                    }
                    hceReady = true;
                    setDefaultHceService();
                }
            }
        } catch (Exception e) {
            Toast.makeText(this, "检查NFC设备出现异常！", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * If HceService is not already the default payment service, launches the system prompt asking
     * the user to make it so. Any exception is swallowed, so failure leaves no message.
     */
    public void setDefaultHceService() {
        try {
            NfcAdapter nfcAdapter = NfcAdapter.getDefaultAdapter(BaseActivity.this);
            CardEmulation cardEmulation = CardEmulation.getInstance(nfcAdapter);
            String nfcHceservice = HceService.class.getCanonicalName();

            ComponentName payDefaultComponent = new ComponentName(getApplicationContext(), nfcHceservice);
            // Skipping the intent when already default avoids showing the system prompt on every
            // check.
            if (!cardEmulation.isDefaultServiceForCategory(payDefaultComponent, CardEmulation.CATEGORY_PAYMENT)) {
                Intent setDefault = new Intent(CardEmulation.ACTION_CHANGE_DEFAULT);
                setDefault.putExtra(CardEmulation.EXTRA_CATEGORY, CardEmulation.CATEGORY_PAYMENT);
                setDefault.putExtra(CardEmulation.EXTRA_SERVICE_COMPONENT, payDefaultComponent);
                startActivityForResult(setDefault, 0);
            }
        } catch (Exception e) {

        }
    }

    /**
     * Offers to open NFC settings. "Not now" clears hceReady and closes the dialog; "Settings"
     * closes it and opens the settings screen.
     */
    public void showNfcSettingsDialog() {
        try {
            showDoubleDialog("NFC设置提示",
                    "NFC设备未开启,是否进行设置?", "暂不", "设置", new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            hceReady = false;
                            dismissDialog();
                        }
                    }, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent intent = null;
                            // API levels above 10 use the standard NFC settings action; older ones
                            // open the wireless settings screen by explicit component.
                            if (Build.VERSION.SDK_INT > 10) {
                                intent = new Intent(Settings.ACTION_NFC_SETTINGS);
                            } else {
                                intent = new Intent();
                                ComponentName componet = new ComponentName("com.android.settings",
                                        "com.android.settings.WirelessSettings");
                                intent.setComponent(componet);
                                intent.setAction("android.intent.action.VIEW");
                            }
                            dismissDialog();
                            startActivity(intent);
                        }
                    });

        } catch (Exception e) {
        }
    }

    /**
     * Asks the server to change the pay way and updates local storage only after a successful
     * reply, so a failed call leaves the saved pay way unchanged.
     */
    protected void requestPayWayChange(final String payWay){
        ModifyUserReq req = new ModifyUserReq();
        req.actionType = "05";
        req.tranWay = "1001";
        req.tranAccount = payWay;
        req.customerId = getCustomerId();
        req.tranCode = "pay_action_000011";
        // Sent without this activity as context, unlike RequestSender.send used elsewhere.
        RequestSender.sendWithoutContext(req.getJsonParams(),new ResponseCallback(){
            @Override
            public void onSuccess(String response) {
                setPayWay(payWay);
            }

            @Override
            public void onFailure(String error) {
                showToast(error);
            }
        });

    }

    /**
     * Stored per customer, so signing for one customer id does not mark another as signed.
     */
    public void setWithholdSigned(boolean bool) {
        prefsEditor.putBoolean("Withhold_Sign_" + getCustomerId(), bool);
        prefsEditor.commit();
    }

    public boolean isWithholdSigned() {
        return prefs.getBoolean("Withhold_Sign_" + getCustomerId(), false);
    }

    /**
     * Builds a new error dialog with a fixed confirm label and the caller's listener. With
     * isWithhold true, it also records the withhold agreement as signed for the current customer
     * as soon as the dialog is shown.
     */
    public void showErrorDialog(String title,String error,boolean isWithhold,View.OnClickListener listener) {
        errorDialog = new Dialog(this,
                android.R.style.Theme_Translucent_NoTitleBar);
        errorDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        errorDialog.setContentView(R.layout.error_dialog);
        TextView tv_title = (TextView)errorDialog.findViewById(R.id.tv_dialog_title);
        tv_title.setText(title);
        TextView tv_error = (TextView)errorDialog.findViewById(R.id.tv_error);
        Button btn_confirm = (Button)errorDialog.findViewById(R.id.btn_confirm);
        tv_error .setText(error);
        btn_confirm.setText("我知道了");
        if(isWithhold){
            tv_error .setText(error);
            setWithholdSigned(true);
        }
        btn_confirm.setOnClickListener(listener);
        errorDialog.show();
    }

    /**
     * Counts down on a verification-code button or label. Each tick disables the view and shows
     * the remaining seconds; at the end the view is re-enabled with the retry text.
     */
    public static class ResendCountdownTimer extends CountDownTimer{

        private TextView tipView;
        private Button tipButton;
        /**
         * Private constructor, so instances come only from create, which attaches the text view.
         */
        private ResendCountdownTimer(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        /**
         * Returns a timer that is not yet started; the caller must call start on it.
         */
        public static ResendCountdownTimer create(long totalTime, long inter, TextView textView){
            ResendCountdownTimer timer = new ResendCountdownTimer(totalTime,inter);
            timer.tipView = textView;
            return timer;

        }

        @Override
        public void onFinish() {
            // When no button is attached, the text view passed to create is the one updated.
            if(tipButton == null){
                tipView.setText("重新获取");
                tipView.setClickable(true);
            }else{
                tipButton.setText("重新获取");
                tipButton.setClickable(true);
            }

        }

        @Override
        public void onTick(long millisUntilFinished) {
            if(tipButton == null) {
                tipView.setClickable(false);
                // Whole seconds come from integer division, so 59500 ms shows 59 and anything
                // under 1000 ms shows 0.
                tipView.setText(millisUntilFinished / 1000 + "秒后获取");
            }else{
                tipButton.setClickable(false);
                tipButton.setText(millisUntilFinished / 1000 + "秒后获取");
            }
        }
    }
}
