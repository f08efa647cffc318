/*
 * Shows one transaction passed in the "bill" extra, using the "cardtype" extra to choose the
 * labels. For card type 5 it maps the voucher codes and shows the parsed status, plus a ride-time
 * row when one exists. Other cards map two-digit codes, always show a completed status and have
 * their amount formatted to two decimals. voucher builds the extras for a recharge order from what
 * showDetail put on screen.
 */
package com.synenor.metrolpay.pci.metrol.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.synenor.metrolpay.R;
import com.synenor.metrolpay.pci.metrol.GlobalAppliction;
import com.synenor.metrolpay.pci.metrol.Utils.Arithmetic;
import com.synenor.metrolpay.pci.metrol.Utils.DateUtil;
import com.synenor.metrolpay.pci.metrol.model.BillDetail;

import java.text.DecimalFormat;

public class BillDetailActivity extends BaseActivity {

	private TextView timeView, typeView, stateView, amountView, flowNoView,rideTimeView;
	private int cardType;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.bill_detail_activity);
		initViews();
		showDetail();
	}

	private void showDetail() {
		Intent intent = getIntent();
		Bundle sth = null;
		if (intent != null)
			sth = intent.getExtras();
		// With extras present, a "bill" extra is required; without it the calls below throw.
		if (sth != null) {
			cardType = sth.getInt("cardtype");
			BillDetail bill = (BillDetail) sth.getSerializable("bill");

			String type = bill.getTRADE_TYPE();
			String state;
			if (cardType == 5) {
				if (type.equals("000401")) {
					type = "云码账户充值";
				} else if (type.equals("000402")) {
					type = "云码账户扣款";
				} else if (type.equals("000201")) {
					type = "云卡账户加值";
				} else if (type.equals("000202")) {
					type = "云卡账户扣款";
				} else if (type.equals("999999")) {
					type = "手续费";
				} else {
					// Unknown voucher codes show a blank type, while unknown codes for other cards
					// show as a purchase.
					type = "";
				}
				state = bill.getTRANSFER_MSG();
				
				String rideTime = bill.getRideTime();
				// The literal text "null" counts as no ride time, so the row stays in its layout
				// default visibility.
				if (!TextUtils.isEmpty(rideTime) && !TextUtils.equals("null", rideTime)) {
					findViewById(R.id.rideTime).setVisibility(View.VISIBLE);
					rideTimeView.setText(  DateUtil.dateToString(DateUtil.stringtoDate(rideTime,"yyyyMMddHHmmss")
							 , "yyyy-MM-dd HH:mm:ss"));
				}
			} else {
				if (type.equals("01")) {
					type = "充值";
				} else if (type.equals("02")) {
					type = "充值";
				} else if (type.equals("03")) {
					type = "赠送充值";
				} else if (type.equals("04")) {
					type = "账户解冻";
				} else if (type.equals("05")) {
					type = "账户冻结";
				} else {
					type = "消费";
				}
				state = "交易完成";
			}
			
			String time = bill.getTRADE_DATETIME();
			
			time = DateUtil.dateToString(DateUtil.stringtoDate(time,"yyyyMMddHHmmss")
					 , "yyyy-MM-dd HH:mm:ss");
			String amount = bill.getTRANS_AMOUNT();
			String flowno = bill.getTRADE_NO();
			setTextOrEmpty(timeView, time);
			setTextOrEmpty(typeView, type);
			setTextOrEmpty(stateView, state);
			// Only non-voucher amounts are formatted; voucher amounts are shown as stored.
			if (cardType != 5) {
				amount = formatAmount(amount);
				
			}
			setTextOrEmpty(amountView, amount);
			setTextOrEmpty(flowNoView, flowno);

		}

	}

	private void initViews() {
		timeView = findTextView(R.id.tv_time);
		typeView = findTextView(R.id.tv_transtype);
		stateView = findTextView(R.id.tv_state);
		amountView = findTextView(R.id.tv_transamount);
		flowNoView = findTextView(R.id.tv_transno);
		rideTimeView = findTextView(R.id.tv_ridetime);
	}

	/**
	 * Reads the flow number from the view text, so it depends on showDetail having filled
	 * flowNoView; the account number comes from the application's account.
	 */
	private void voucher(View view) {
		Bundle data = new Bundle();
		data.putInt("cardtype", cardType);
		data.putString("cardno", GlobalAppliction.instance.account.getAccountNo());
		data.putBoolean("recharge", true);
		String rechargeflowno = flowNoView.getText().toString();
		data.putString("rechargeflowno", rechargeflowno);
		navigateTo(VoucherOrderActivity.class, data);
	}

	private TextView findTextView(int res) {
		TextView v = (TextView) findViewById(res);
		return v;
	}

	/**
	 * Null or blank becomes "0"; the number goes to Arithmetic.mul with 0.01 and prints with two
	 * decimals by the "0.00" pattern. Text that is not a number throws NumberFormatException.
	 */
	public String formatAmount(String amount) {
		String result = "0";
		if (amount == null) {
			amount = result;
		}
		String iAmount = amount.trim().equals("") ? result : amount;
		DecimalFormat df = new DecimalFormat("0.00");// #.00 表示两位小数 #.0000四位小数

		return df.format(Arithmetic.mul(Double.parseDouble(iAmount.toString()),
				0.01));
	}

	private void setTextOrEmpty(TextView tv, String text) {
		// Null or empty text shows as an empty field.
		tv.setText(TextUtils.isEmpty(text) ? "" : text);
	}
}
