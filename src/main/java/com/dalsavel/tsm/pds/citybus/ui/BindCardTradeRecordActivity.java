/*
 * Shows a bound card's transaction list. The list is first filled from the Intent extras
 * "totalNum", "cardNum" and "cardRecordList". More pages of ten are then requested from
 * BindCardPresenter with command "2008" when the user stops scrolling with the footer in view.
 * Replies come back through receiveMsgPresenter, which appends rows, shows an empty-state text, or
 * shows a toast with the error message. The adapter's constructor makes cardRecordArrayList its
 * backing list. Because of this, the activity's field, the adapter's count and loadMoreData's
 * paging all read the same list.
 */
package com.dalsavel.tsm.pds.citybus.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.dalsavel.tsm.pds.citybus.R;
import com.dalsavel.tsm.pds.citybus.frame.IPresenter;
import com.dalsavel.tsm.pds.citybus.frame.PresenterManager;
import com.dalsavel.tsm.pds.citybus.presenter.BindCardPresenter;
import com.dalsavel.tsm.pds.citybus.utils.FormatUtils;
import com.dalsavel.tsm.pds.citybus.utils.ZLog;

import java.math.BigDecimal;
import java.util.ArrayList;

/**
 * 绑定卡交易流水查询
 */
public class BindCardTradeRecordActivity extends CldBaseActivity implements
		AbsListView.OnScrollListener, View.OnClickListener {
	private ListView mListView_BindCard;
	private ImageButton mBtn_Back;
	private BindCardRecordAdapter bindCardAdapter;
	/**
	 * Written by onScroll. It is compared in onScrollStateChanged with the footer's row index to
	 * decide whether to load more.
	 */
	private int visibleLastIndex = 0; // 最后的可视项索引
	private int visibleItemCount; // 当前窗口可见项总数
	private Button mBtn_LoadMore;
	private View loadMoreView;
	/**
	 * After the adapter is built, this field is the adapter's backing list, because the adapter's
	 * constructor assigns it.
	 */
	private ArrayList<CardRecord> cardRecordArrayList;
	private ArrayList<CardRecord> cardRecordArrayList2;
	/**
	 * The total record count as text. It is parsed with Integer.valueOf in several places, so a
	 * non-numeric value throws NumberFormatException there.
	 */
	private String totalNum;
	private String cardNum;
	private TextView mTv_CardNum;
	private TextView mTv_YuE;
	private TextView mTv_NoCardRecord;
	private IPresenter mBasePresenter = null;
	/**
	 * The page to request next. loadMoreData recomputes it from the current row count before each
	 * request.
	 */
	private int pageNum = 1;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_bind_card_trade_record);

		// The presenter is obtained before initView, so loadMoreData can send through it as soon
		// as scrolling begins.
		mBasePresenter = PresenterManager.getPresenter(
				BindCardTradeRecordActivity.this,
				BindCardPresenter.class);

		initView();

	}

	private void initView() {
		mListView_BindCard = (ListView) findViewById(R.id.listview_bindcard);
		mListView_BindCard.setOnScrollListener(this); // 绑定监听器

		mBtn_Back = (ImageButton) findViewById(R.id.btn_back);
		mBtn_Back.setOnClickListener(this);

		loadMoreView = getLayoutInflater().inflate(R.layout.listview_loadmore,
				null);
		// The footer is added before setAdapter. Older Android versions require this order for a
		// footer to be shown.
		mListView_BindCard.addFooterView(loadMoreView); // 设置列表底部视图

		mBtn_LoadMore = (Button) loadMoreView.findViewById(R.id.loadMoreButton);
		mBtn_LoadMore.setText("上拉加载更多");

		mTv_CardNum = (TextView) findViewById(R.id.tv_cardnum);
		mTv_YuE = (TextView) findViewById(R.id.tv_yue);
		mTv_NoCardRecord = (TextView) findViewById(R.id.tv_nobindcardrecord);

		Intent intent = getIntent();
		totalNum = intent.getStringExtra("totalNum");
		cardNum = intent.getStringExtra("cardNum");
		mTv_CardNum.setText(cardNum);
		// getCount reads this list, so the "cardRecordList" extra must be present and the list
		// non-null.
		cardRecordArrayList = intent
				.getParcelableArrayListExtra("cardRecordList");
		bindCardAdapter = new BindCardRecordAdapter(
				BindCardTradeRecordActivity.this, cardRecordArrayList);
		mListView_BindCard.setAdapter(bindCardAdapter);
	}

	/* 接收presenter返回的消息体 */
	@Override
	public void receiveMsgPresenter(Message msg) {

		String StatusCode;
		String StatusDescription;

		Bundle bundle = msg.getData();
		String cmd = bundle.getString("presenter to ui");

		switch (cmd) {

		// 绑定卡交易流水查询，接收到消息，进行相应的处理
		case "2008":
			StatusCode = bundle.getString("respStatus");
			StatusDescription = bundle.getString("respMsg");
			if (StatusCode.equals("0")) {
				// With fewer than ten records in total, everything fits on one page, so the
				// load-more button is hidden. For example, a totalNum of "7" hides it.
				if (totalNum != null && Integer.valueOf(totalNum) < 10) {
					mBtn_LoadMore.setVisibility(View.GONE);
				} else {
					mBtn_LoadMore.setText("上拉加载更多");
				}

				cardRecordArrayList2 = bundle
						.getParcelableArrayList("cardRecordList");

				if (cardRecordArrayList2 != null) {
					// The adapter is normally created in initView, so replies usually take the
					// else branch and append to the existing list.
					if (bindCardAdapter == null) {
						bindCardAdapter = new BindCardRecordAdapter(
								BindCardTradeRecordActivity.this,
								cardRecordArrayList2);
						mListView_BindCard.setAdapter(bindCardAdapter);
					} else {
						// addItem appends to the shared list, so each appended record raises the
						// count that later page calculations use.
						for (CardRecord cardRecord : cardRecordArrayList2) {
							bindCardAdapter.addItem(cardRecord);
							bindCardAdapter.notifyDataSetChanged();
						}
					}
					mBtn_LoadMore.setText("上拉加载更多");
				} else {
					// No page came back. Only a total of "0" switches to the empty-state text; any
					// other total leaves the list as it is.
					if (totalNum.equals("0")) { // 流水为0条
						mListView_BindCard.setVisibility(View.GONE);
						mTv_NoCardRecord.setVisibility(View.VISIBLE);
					}
				}

			} else { // 查询失败
				// Any status other than "0" shows the presenter's description instead of changing
				// the list.
				Toast.makeText(getApplicationContext(), StatusDescription,
						Toast.LENGTH_SHORT).show();
			}
			break;
		default:
			break;
		}
	}

	/* 滚动状态变化监听 */
	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// The footer takes one extra row after the data. With 10 records, the footer sits at index
		// 10, and loading starts only when that row is the last one visible and scrolling has
		// stopped.
		int itemsLastIndex = bindCardAdapter.getCount() - 1; // 数据集最后一项的索引
		int lastIndex = itemsLastIndex + 1; // 加上底部的loadMoreView项

		if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE
				&& visibleLastIndex == lastIndex) {
			Log.i("LOADMORE", "loading...");
			// The total must be more than ten to load more. A total of exactly 10 never requests a
			// second page.
			if (totalNum != null && Integer.valueOf(totalNum) > 10) {
				mBtn_LoadMore.setText("正在加载中...");
				loadMoreData();

			}
		}
	}

	/* 记录当前窗口可见项总数及最后可见项索引 */
	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		this.visibleItemCount = visibleItemCount;
		// For example, if the first visible row is 3 and 8 rows are visible, the last visible
		// index is 10.
		visibleLastIndex = firstVisibleItem + visibleItemCount - 1;
	}

	// 按每页10条请求下一页流水
	private void loadMoreData() {

		// The highest page allowed is total / 10 + 1. For a total of 25 that is 3.
		if (pageNum <= Integer.valueOf(totalNum) / 10 + 1) {

			Message msg = Message.obtain();
			Bundle bundle = new Bundle();
			bundle.putString("ui to presenter", "2008");

			if (bindCardAdapter != null) {
				int count = bindCardAdapter.getCount();
				if (count < Integer.valueOf(totalNum)) {
					ZLog.d("count->" + count);
					// The next page is worked out from the rows already shown. For example, 20
					// rows gives page 3, and a request is sent only while rows are fewer than the
					// total.
					pageNum = count / 10 + 1;
					bundle.putInt("pageNum", pageNum);
					bundle.putString("cardNum", cardNum);
					msg.setData(bundle);
					// The reply arrives in receiveMsgPresenter under case "2008", which appends
					// the new records.
					mBasePresenter.sendSyncMsgPresenter(msg);
				}

			}

		}

		// On the last page, for example page 3 of a 25-record total, the footer text is cleared.
		if (pageNum == Integer.valueOf(totalNum) / 10 + 1) {
			mBtn_LoadMore.setText("");
		}

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_back:
			finish();
			break;
		}
	}

	/**
	 * Reads and writes the activity's cardRecordArrayList directly rather than keeping its own
	 * copy.
	 */
	class BindCardRecordAdapter extends BaseAdapter {
		private LayoutInflater layoutInflater = null;

		public BindCardRecordAdapter(Context context,
				ArrayList<CardRecord> objects) {
			layoutInflater = LayoutInflater.from(context);
			// Rebinds the activity's field, so a new adapter also replaces the list that paging
			// counts.
			cardRecordArrayList = objects;
		}

		@Override
		public int getCount() {
			return cardRecordArrayList.size();
		}

		@Override
		public Object getItem(int position) {
			return cardRecordArrayList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			ViewHolder viewHolder;
			// A view is inflated only when none is recycled. A recycled view reuses the holder
			// stored in its tag.
			if (convertView == null) {
				convertView = layoutInflater.inflate(
						R.layout.listview_bindcard_item, null);
				viewHolder = new ViewHolder();
				viewHolder.bindCard_Time = (TextView) convertView
						.findViewById(R.id.tv_bindcard_time);
				viewHolder.bindCard_Count = (TextView) convertView
						.findViewById(R.id.tv_bindcard_count);
				convertView.setTag(viewHolder);
			} else { // 重用缓存的View
				viewHolder = (ViewHolder) convertView.getTag();
			}

			// The first eight characters of the time string go to formatDate and the rest to
			// formatTime. A string shorter than eight characters throws
			// StringIndexOutOfBoundsException.
			String time = FormatUtils
					.formatDate(cardRecordArrayList.get(position).time
							.substring(0, 8))
					+ " "
					+ FormatUtils.formatTime(cardRecordArrayList.get(position).time
							.substring(8));
			viewHolder.bindCard_Time.setText(time);
			viewHolder.bindCard_Count.setText(fen2Yuan(cardRecordArrayList
					.get(position).count) + "元");
			// The balance always comes from the first record and is set again each time any row is
			// drawn.
			String balance = cardRecordArrayList.get(0).balance;
			mTv_YuE.setText(fen2Yuan(balance) + "元");

			return convertView;
		}

		private class ViewHolder // 缓存列表项控件
		{
			private TextView bindCard_Time;
			private TextView bindCard_Count;
		}

		public void addItem(CardRecord cardRecorditem) {
			cardRecordArrayList.add(cardRecorditem);
		}
	}

	// 分转元
	private String fen2Yuan(String amount) {
		// Converts an amount in fen to yuan by dividing by 100. Division by 100 always gives an
		// exact result, so no rounding mode is needed. For example, "1234" gives "12.34" and "500"
		// gives "5".
		BigDecimal decimal = new BigDecimal(amount);
		BigDecimal decimalMultiply = new BigDecimal("100");
		BigDecimal resultAmt = decimal.divide(decimalMultiply);
		return resultAmt.toString();
	}
}
