/*
 * Shows a card's transaction history as a list grouped by year and month, with paging and
 * pull-to-refresh. For card type 5, rows come from a "pay_action_000007" request through
 * RequestSender, 20 rows per page, parsed from its "iUserTransferIcoll" JSON array. Other card
 * types fetch pages of 15 from the application's transaction service on a worker thread and post
 * the JSON string to MessageHandler (what 1 initial, 2 more, 3 refresh), which parses it with Gson
 * on the main thread. Each path writes into the shared bills list that BillAdapter reads, and
 * isLoading keeps a second load from starting while one is running.
 */
package com.synenor.metrolpay.pci.metrol.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.emilsjolander.components.stickylistheaders.StickyListHeadersAdapter;
import com.emilsjolander.components.stickylistheaders.StickyListHeadersListView;
import com.google.gson.Gson;
import com.synenor.metrolpay.R;
import com.synenor.metrolpay.pci.metrol.GlobalAppliction;
import com.synenor.metrolpay.pci.metrol.RequestModel.CLoudQRStatusReq;
import com.synenor.metrolpay.pci.metrol.Utils.Arithmetic;
import com.synenor.metrolpay.pci.metrol.Utils.DateUtil;
import com.synenor.metrolpay.pci.metrol.Utils.Utils;
import com.synenor.metrolpay.pci.metrol.net.RequestSender;
import com.synenor.metrolpay.pci.metrol.net.ResponseCallback;
import com.synenor.metrolpay.pci.metrol.model.BillDetail;
import com.synenor.metrolpay.pci.metrol.model.BillResponseModel;
import com.evmetix.library.model.Card;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BillActivity extends BaseActivity {
	String cardNo;
	int cardType;
	private StickyListHeadersListView listView;
	private BillAdapter adapter;
	private View footerView;
	private TextView normalText;
	/**
	 * Backing list for BillAdapter and the item click handler. Message 1 swaps in a new list
	 * object, while the other paths clear it or append to it; the adapter reads this field on
	 * every call, so it follows the swap.
	 */
	public List<BillDetail> bills;
	/** 货币名称 */
	private String currency;
	private View loadingView;
	private AnimationDrawable loadingAnimation;
	private Handler handler;
	/**
	 * Set when a load starts and cleared by hideLoading or a successful voucher parse; load-more
	 * and refresh do nothing while it is true.
	 */
	private boolean isLoading = false;
	private int page = 1;
	/**
	 * When true, pull-to-refresh and load-more are both ignored.
	 */
	private boolean noMore = false;
	/**
	 * Stays true until some load has put rows in the list; a refresh that finds it still true
	 * calls showNoMore.
	 */
	private boolean firstLoad = true;
	private SimpleDateFormat dateFormat;
	List<BillDetail> allBills = new ArrayList<BillDetail>();
	List<BillDetail> pageBills = new ArrayList<BillDetail>();

	@SuppressLint("SimpleDateFormat")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.bill_activity);
		dateFormat = new SimpleDateFormat("yyyyMMddHHmmss");
		bills = new ArrayList<BillDetail>();
		handler = new MessageHandler();
		initViews();
		currency = "CNY";
		if (TextUtils.isEmpty(currency))
			currency = "";
	}

	private void initViews() {
		// Requires extras with "cardno" and "cardtype"; a missing "cardtype" reads as 0, which
		// takes the non-voucher path.
		cardNo = getIntent().getExtras().getString("cardno");
		cardType = getIntent().getExtras().getInt("cardtype");
		bills = new ArrayList<BillDetail>();
		// Starts the first load before the list view and adapter below exist. On the thread path
		// the result arrives as a handler message, which the main thread handles only after
		// onCreate returns.
		loadInitialData();
		footerView = getLayoutInflater().inflate(R.layout.bill_activity_fooder,
				null);
		normalText = (TextView) footerView.findViewById(R.id.normal);
		loadingView = footerView.findViewById(R.id.loading);
		loadingAnimation = (AnimationDrawable) loadingView.getBackground();
		listView = (StickyListHeadersListView) findViewById(R.id.lv_bill);
		adapter = new BillAdapter(this);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(itemClickListener);
		footerView.setEnabled(false);
		setListeners();
	}
    
	/**
	 * Opens the detail screen with the tapped BillDetail (it must be Serializable) and the card
	 * type, the two extras BillDetailActivity reads.
	 */
	AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(android.widget.AdapterView<?> parent, View view,
				int position, long id) {
			// The position indexes bills directly.
			BillDetail bill = bills.get(position);
			Bundle bundle = new Bundle();
			bundle.putSerializable("bill", bill);
			bundle.putInt("cardtype", cardType);
			navigateTo(BillDetailActivity.class, bundle);

		}
	};

	private void setListeners() {
		// 加载更多
		listView.setLoadingMoreListener(new StickyListHeadersListView.OnLoadingMoreListener() {

			@Override
			public void onLoadingMore() {
				// Skips while a load is running or after a load marked the list as having no more
				// rows.
				if (!isLoading && !noMore) {
					loadingView.setVisibility(View.VISIBLE);
					loadingAnimation.start();
					isLoading = true;
					if (cardType == 5) {
						// Voucher paging uses a row offset, not a page index: begin positions go
						// 1, 21, 41 for pages of 20.
						pageStart +=20;
						openVoucherPage(pageStart);
					} else {
						// Page indexes start at 0 (the first load), so the first load-more asks
						// for page 1 of 15 rows.
						pageNumber++;
						showLoadingDialog();
						// The service call runs off the main thread; its JSON string goes back via
						// message 2, which appends to the list.
						new Thread() {
							public void run() {
								Card card = new Card();
								card.setId(cardNo);
								card.setCardType("0001");
								String results = GlobalAppliction.instance.getTransactionService()
										.getOnLineTransactionList(card, pageNumber, 15);
								Message message = new Message();
								Bundle data = new Bundle();
								data.putString("result", results);
								message.setData(data);
								message.what = 2;
								handler.sendMessage(message);
							};
						}.start();
					}
				}
			}
		});

		// 刷新
		listView.setPullRefreshMoreLinstener(new StickyListHeadersListView.OnPullRefreshListener() {

			@Override
			public void onPullRefresh() {
				// Refresh only runs while noMore is false.
				if (!noMore) {
					refreshData();
				}
			}
		});

	}

	/**
	 * Reloads the first page. The footer view goes in as a list header to show the spinner, and
	 * hideLoading(false) takes it out again.
	 */
	protected void refreshData() {
		if (!isLoading) {
			// The exception from addHeaderView is printed and ignored, so a failed add does not
			// stop the reload.
			try {
				if (!noMore) {
					listView.addHeaderView(footerView);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			listView.setVisibility(View.VISIBLE);
			loadingView.setVisibility(View.VISIBLE);
			loadingAnimation.start();
			isLoading = true;
			if (cardType == 5) {
				// Resets the voucher offset; page 1 makes openVoucherPage clear the list before it
				// adds the new rows.
				pageStart = 1;
				openVoucherPage(1);
			} else {
				
				// Restarts paging at page 0; message 3 replaces the list contents only if the page
				// holds rows.
				pageNumber = 0;
				new Thread() {
					public void run() {
						Card card = new Card();
						card.setId(cardNo);
						card.setCardType("0001");
						String results = GlobalAppliction.instance.getTransactionService()
								.getOnLineTransactionList(card, 0, 15);
						Message message = new Message();
						Bundle data = new Bundle();
						data.putString("result", results);
						message.setData(data);
						message.what = 3;
						handler.sendMessage(message);
					};
				}.start();
			}
		}
		

	}

	/**
	 * Stops the spinner and clears isLoading. Passing false also removes footerView from the list
	 * headers; true leaves it attached.
	 */
	public void hideLoading(boolean isClearhead) {
		if (loadingAnimation != null && loadingAnimation.isRunning()) {
			loadingAnimation.stop();
		}
		loadingView.setVisibility(View.GONE);
		isLoading = false;
		if (!isClearhead)
			listView.removeHeaderView(footerView);
	}

	/**
	 * 后退操作
	 */
	public void back(View v) {
		finish();

	}

	/**
	 * Zero-based page index for non-voucher loads, 15 rows per page.
	 */
	int pageNumber = 0;

	/**
	 * Card type 5 goes to the voucher request with offset 1; any other type shows the loading
	 * dialog and fetches page 0 on a worker thread, answered by message 1.
	 */
	private void loadInitialData() {
		if (cardType != 5) {
			showLoadingDialog();
			new Thread() {
				public void run() {
					Card card = new Card();
					card.setId(cardNo);
					card.setCardType("0001");
					String results = GlobalAppliction.instance.getTransactionService().getOnLineTransactionList(
							card, pageNumber, 15);
					Utils.print(results);
					Message message = new Message();
					Bundle data = new Bundle();
					data.putString("result", results);
					message.setData(data);
					message.what = 1;
					handler.sendMessage(message);
				};
			}.start();
		} else {
			openVoucherPage(1);
		}
		
	}

	/**
	 * Sends one voucher page request and, on success, turns each JSON entry into a BillDetail
	 * appended to bills. A JSON error is printed and the rest of the response is skipped.
	 */
	public void openVoucherPage(final int pageNo) {
				CLoudQRStatusReq openQuickPayReq = new CLoudQRStatusReq();
				openQuickPayReq.tranCode = "pay_action_000007";
				openQuickPayReq.customerId = getCustomerId();
				openQuickPayReq.orderChannel = "1";
				openQuickPayReq.accountNo =getQrAccNo();
				openQuickPayReq.bsnCode = "000402";
				openQuickPayReq.pageFlag = "1";
				// pageNo is sent as the first row position, with "20" as the row count.
				openQuickPayReq.turnPageBeginPos = String.valueOf(pageNo);
				openQuickPayReq.turnPageShowNum = "20";
				RequestSender.send(openQuickPayReq.getJsonParams(), BillActivity.this, true,
						new ResponseCallback() {
							@Override
							public void onSuccess(String response) {
								hideLoading(false);
								// Page 1 means the first load or a refresh, so earlier rows are
								// dropped before parsing.
								if (pageNo ==1) {
								    bills.clear();
								    adapter.notifyDataSetChanged();
								}
								try {
									JSONObject jsons = new JSONObject(response);
									JSONArray jsonArray = jsons
											.getJSONArray("iUserTransferIcoll");
									List<BillDetail> ladle = new ArrayList<BillDetail>();
									// Shows the empty placeholder only when the first page is
									// empty; an empty later page just leads to the "no more" toast
									// below.
									if (jsonArray.length()==0&&pageNo==1) {
										findViewById(R.id.iv_null).setVisibility(
												View.VISIBLE);
									} else {
										findViewById(R.id.iv_null).setVisibility(
												View.GONE);
										listView.setBackgroundColor(Color.parseColor("#eeeeee"));
										for (int i = 0; i < jsonArray.length(); i++) {
											JSONObject json = jsonArray.getJSONObject(i);
											BillDetail cardTran = new BillDetail();
											// 交易状态：90 交易成功，99 交易失败，50 交易处理中
											cardTran.setSTATE(json
													.getString("transferStt"));
											// "90" success, "99" failure, "50" in progress; the
											// recharge flag is read only for failures, and any
											// other code leaves the message unset.
											if (cardTran.getSTATE().equals("90")) {
												cardTran.setTRANSFER_MSG("交易成功");
											} else if (cardTran.getSTATE().equals("99")){
												cardTran.setTRANSFER_MSG("交易失败");
												cardTran.setRechargeFlag(json
														.getString("rechargeFlag"));
											}else if (cardTran.getSTATE().equals("50")) {
												cardTran.setTRANSFER_MSG("交易处理中");
											}
											// 账号
											cardTran.setCARD_ID(json
													.getString("accountNo"));
											String rideTime = json
													.getString("rideTime");
											// 交易时间（yyyyMMddHHmmss）
											cardTran.setTRADE_DATETIME(json
													.getString("transferDate"));
											// The server may send the literal text "null", which
											// is treated like an empty value so the row falls back
											// to the transfer date.
											if (!TextUtils.isEmpty(rideTime)
													&&!rideTime.equals("null"))
												cardTran.setRideTime(rideTime);
											cardTran.setTRADE_NO(json.getString("orderFlowNo"));
											cardTran.setTRADE_TYPE(json.getString("bsnCode"));
											cardTran.setTRANS_AMOUNT(json
													.getString("transferAmount"));
											ladle.add(cardTran);
										}
										// An empty later page shows a toast; the list keeps its
										// earlier rows.
										if (ladle.size()==0) {
											showToast("没有更多啦");
										}else {
											bills.addAll(ladle);
										}
										
										// noMore becomes true only when the whole list is still
										// empty, not when one page comes back short.
										if (bills.size() != 0) {
											adapter.notifyDataSetChanged();
											noMore = false;
											firstLoad = false;
										} else {
											noMore = true;
										}
										isLoading = false;
									}
								} catch (JSONException e) {
									e.printStackTrace();
								}
							}

							@Override
							public void onFailure(String error) {
								// On failure the list shows the empty-bills background and the
								// footer header is removed.
								listView.setBackgroundResource(R.drawable.bills_null_bg);
								hideLoading(false);
							}
						});
	}

	/**
	 * Handles the three non-voucher results on the thread that created it; msg.what says whether
	 * this is the initial load, more rows or a refresh.
	 */
	@SuppressLint("HandlerLeak")
	class MessageHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			// Every worker thread stores its response under the "result" key; an empty string
			// means nothing came back.
			String result = msg.getData().getString("result");
			switch (msg.what) {

			// Initial load: the parsed list replaces bills outright. An empty list shows the
			// placeholder, and an empty response sets noMore and shows the empty background.
			case 1:
				dismissLoading();
				Utils.print("result--" + result);
				if (!TextUtils.isEmpty(result)) {
					BillResponseModel resp = new Gson().fromJson(result,
							BillResponseModel.class);
					// Assigns a new list object; getResult_list must not return null, or the size
					// check below throws.
					bills = resp.getResult_list();
					if (bills.size() == 0) {
						findViewById(R.id.iv_null).setVisibility(View.VISIBLE);
					} else {
						findViewById(R.id.iv_null).setVisibility(View.GONE);
						if (bills.size() != 0) {
							adapter.notifyDataSetChanged();
							noMore = false;
							firstLoad = false;
							listView.setBackgroundColor(Color.parseColor("#eeeeee"));
						} else {
							noMore = true;
							listView.setBackgroundResource(R.drawable.bills_null_bg);
						}
					}
				} else {
					noMore = true;
					listView.setBackgroundResource(R.drawable.bills_null_bg);
				}
				break;
			// Load more: appends the parsed page. hideLoading(true) keeps the footer header, and
			// an empty response only shows a toast.
			case 2:
				dismissLoading();
				if (!TextUtils.isEmpty(result)) {
					BillResponseModel resp = new Gson().fromJson(result,
							BillResponseModel.class);
					List<BillDetail> ladle = resp.getResult_list();
					bills.addAll(ladle);
					hideLoading(true);
					adapter.notifyDataSetChanged();
				} else {
					showToast("没有更多啦");
				}
				hideLoading(true);
				break;
			// Refresh: replaces the list contents in place only when the page holds rows; an empty
			// page keeps the old rows.
			case 3:
				if (!TextUtils.isEmpty(result)) {
					BillResponseModel resp = new Gson().fromJson(result,
							BillResponseModel.class);
					List<BillDetail> ladle = resp.getResult_list();
					if (ladle.size() != 0) {
						bills.clear();
						bills.addAll(0, ladle);
						adapter.notifyDataSetChanged();
						firstLoad =false;
					}
				}
				// If nothing has loaded yet, the list is marked as having no more rows, which also
				// turns off later refreshes.
				if (firstLoad) 
				showNoMore();
				hideLoading(false);
				break;
			default:
				break;
			}

		}
	}

	// 无更多记录显示
	private void showNoMore() {
		// Setting noMore blocks both load-more and pull-to-refresh; the footer text is changed as
		// well.
		noMore = true;
		normalText.setText("点击加载更多");
	}

	/**
	 * Begin-row offset for voucher paging, advanced by 20 per load-more.
	 */
	private int pageStart = 1;
	/**
	 * 账单列表适配器
	 */
	public class BillAdapter extends BaseAdapter implements SectionIndexer,StickyListHeadersAdapter {
		private LayoutInflater inflater;

		public BillAdapter(Context context) {
			this.inflater = LayoutInflater.from(context);
		}

		@Override
		public int getCount() {
			// A null list counts as zero rows.
			return bills != null ? bills.size() : 0;
		}

		@Override
		public Object getItem(int position) {
			return bills != null ? bills.get(position) : null;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		/**
		 * Reuses the row view with its holder when one is given and fills it from the bill at this
		 * position.
		 */
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			ItemHolder holder;

			if (convertView == null) {
				holder = new ItemHolder();
				convertView = inflater.inflate(R.layout.bill_activity_item,
						parent, false);
				holder.amountView = (TextView) convertView
						.findViewById(R.id.balance_count);
				holder.typeView = (TextView) convertView
						.findViewById(R.id.balance_type);
				holder.timeView = (TextView) convertView
						.findViewById(R.id.balance_time);
				holder.stateView = (TextView)convertView.findViewById(R.id.state);

				convertView.setTag(holder);
			} else {
				holder = (ItemHolder) convertView.getTag();
			}
			BillDetail bill = bills.get(position);

			String amount;
			// Voucher amounts are shown as received; other cards' amounts go through formatAmount.
			if (cardType == 5) {
				amount = bill.getTRANS_AMOUNT();
			} else {
				amount = formatAmount(bill.getTRANS_AMOUNT());
			}
			// The ride time wins over the trade time when present; either must match
			// yyyyMMddHHmmss and is shown as yyyy-MM-dd HH:mm:ss.
			String time = bill.getTRADE_DATETIME();

			// 有乘车时间时显示乘车时间，否则显示交易时间
			time = DateUtil.dateToString(DateUtil.stringtoDate(!TextUtils.isEmpty(bill.getRideTime())?bill.getRideTime():time,"yyyyMMddHHmmss")
					 , "yyyy-MM-dd HH:mm:ss");
			String type = bill.getTRADE_TYPE();
			if (!TextUtils.isEmpty(amount))
				holder.amountView.setText(Html.fromHtml("<font color=#ea5604>"
						+ amount + "</font> "));
			if (!TextUtils.isEmpty(time))
				holder.timeView.setText(time);
			//显示交易类型
			if (!TextUtils.isEmpty(type)) {
				// Voucher rows map the "0004xx" and "999999" codes to labels and show the parsed
				// status text; other cards map a few codes and show any other code as a purchase,
				// always with a completed status.
				if (cardType == 5) {
					if (type.equals("000401")) {
						holder.typeView.setText("云码账户充值");
					} else if (type.equals("000402")) {
						holder.typeView.setText("云码账户扣款");
					}  else if (type.equals("999999")) {
						holder.typeView.setText("手续费");
					}
					holder.stateView.setText(bill.getTRANSFER_MSG());
				} else {
					if (type.equals("0101")) {
						holder.typeView.setText("自动充值");
					} else if (type.equals("0102")) {
						holder.typeView.setText(">云卡补值");
					} else if (type.equals("0201")) {
						holder.typeView.setText("账户充值");
					}else if (type.equals("0202")){
						holder.typeView.setText("商户充值");
					} else if (type.equals("0600")){
						holder.typeView.setText("消费");
					}else if (type.equals("0900")){
						holder.typeView.setText("地铁消费");
					} else {
						holder.typeView.setText("消费");
					}
					holder.stateView.setText("交易完成");
				}

			}

			return convertView;
		}

		class ItemHolder {
			TextView amountView, typeView, timeView,stateView;
		}
		
		 
	    /**
	     * Builds the sticky month header, using the same ride-time-first rule as getHeaderId so a
	     * header's title matches its group.
	     */
	    @Override
	    public View getHeaderView(int position, View convertView, ViewGroup parent) {
	        HeaderHolder holder;
	        if (convertView == null) {
	            holder = new HeaderHolder();
	            convertView = inflater.inflate(R.layout.header, parent, false);
	            holder.titleView = (TextView) convertView.findViewById(R.id.tv_headTitle);
	           
	            convertView.setTag(holder);
	        } else {
	            holder = (HeaderHolder) convertView.getTag();
	        }
	        BillDetail bill = bills.get(position);
	        String time = bill.getTRADE_DATETIME();
			// 有乘车时间时按乘车时间分组，否则按交易时间
			time = DateUtil.dateToString(DateUtil.stringtoDate(!TextUtils.isEmpty(bill.getRideTime())?bill.getRideTime():time,"yyyyMMddHHmmss")
					 , "yyyy-MM");
			holder.titleView.setText(time);

	        return convertView;
	    }

	    @Override
	    public long getHeaderId(int position) {
	    	 // Groups rows by the first six characters (yyyyMM) parsed as a number, so rows in the
	    	 // same month share one id; a time shorter than six characters throws.
	    	 BillDetail bill = bills.get(position);
	         String time = bill.getTRADE_DATETIME();
	         if (!TextUtils.isEmpty(bill.getRideTime()))
	         time = bill.getRideTime();
	         time.substring(0, 4);
	         time.substring(5, 7);
	         // 按年月（yyyyMM）分组
	         return Long.parseLong(time.substring(0, 6));
	    }

	    class HeaderHolder {
	        TextView titleView;
	    }

		/**
		 * No section index is given: no sections, and every position maps to section 0.
		 */
		@Override
		public Object[] getSections() {
			return null;
		}

		@Override
		public int getPositionForSection(int sectionIndex) {
			return 0;
		}

		@Override
		public int getSectionForPosition(int position) {
			return 0;
		}
	}

	/**
	 * 格式化金额</br>(单位转换[元],格式化)
	 * 
	 * @param amount
	 *            null or 分
	 */
	public String formatAmount(String amount) {
		// Null or blank input becomes "0". The parsed number goes to Arithmetic.mul together with
		// 0.01, and the "0.00" pattern prints the result with exactly two decimals, so 1.5 shows
		// as "1.50". Text that is not a number throws NumberFormatException.
		String result = "0";
		if (amount == null) {
			amount = result;
		}
		String iAmount = amount.trim().equals("") ? result : amount;
		DecimalFormat df = new DecimalFormat("0.00");// #.00 表示两位小数 #.0000四位小数

		return df.format(Arithmetic.mul(Double.parseDouble(iAmount.toString()),
				0.01));
	}
}
