/*
 * Shows a paged list of card top-up records. On creation it sends request code 1007 with a page
 * number to a presenter, which answers through receiveMsgPresenter. The first reply builds the
 * adapter, and later replies append to the same list. When scrolling stops with the load-more
 * footer as the last visible row, the next page is requested, using the total count from the
 * latest reply and ten records per page. Each row shows the amount converted from fen to yuan,
 * plus a result text and icon.
 */
package com.dalsavel.tsm.pds.citybus.ui;

import android.content.Context;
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
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.dalsavel.tsm.pds.citybus.R;
import com.dalsavel.tsm.pds.citybus.frame.IPresenter;
import com.dalsavel.tsm.pds.citybus.frame.PresenterManager;
import com.dalsavel.tsm.pds.citybus.presenter.ChargeRecordQueryPresenter;
import com.dalsavel.tsm.pds.citybus.utils.DialogUtils;
import com.dalsavel.tsm.pds.citybus.utils.ZLog;
import com.umeng.analytics.MobclickAgent;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

public class ChargeRecordActivity extends CldBaseActivity implements View.OnClickListener,AbsListView.OnScrollListener{

	private ImageButton mBtn_Back;	//返回
	private ListView	 mChargeRecordListView;
	private Button mBtn_LoadMore;
	private TextView mTv_NoChargeRecord;
	/**
	 * Shared with the adapter: its constructor stores the first page's list here, and later pages
	 * are appended to this same list.
	 */
	private List<ChargeRecoed> mlistChargeRecord = null;
	private View loadMoreView;	//底部加载更多布局
	private ChargeRecordAdapter mChargeRecoedAdapter;
	private ArrayList<ChargeRecoed> mChargeList;
	private IPresenter mBasePresenter = null;
	/**
	 * One-based page number. readChargeRecord sends 1, and loadMoreData raises it before each
	 * further request.
	 */
	private int	pageNum = 1;
	/**
	 * Total record count as a string from the latest successful reply. It stays null until then,
	 * which keeps paging from starting.
	 */
	private String mTotalNum;
	private int visibleItemCount;  //部分可见的列表项数
    /**
     * Position of the last visible row, footer included, so it equals the item count when the
     * footer is on screen.
     */
    private int visibleLastIndex = 0;   //最后的可视项索引
    
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_charge_record);
		MobclickAgent.onEvent(this, "041");
		// Must be set before initView, because initView ends by sending the first request through
		// this presenter.
		mBasePresenter = PresenterManager.getPresenter(this,ChargeRecordQueryPresenter.class);
		initView();
	}
	
	private void initView(){
		mBtn_Back = (ImageButton) findViewById(R.id.imbtn_back);
		mBtn_Back.setOnClickListener(this);
		mChargeRecordListView = (ListView) findViewById(R.id.chargerecordlistview);
		mChargeRecordListView.setOnScrollListener(this);
		loadMoreView = getLayoutInflater().inflate(R.layout.listview_loadmore, null);
		// The footer sits at the adapter position equal to the item count, which
		// onScrollStateChanged relies on.
		mChargeRecordListView.addFooterView(loadMoreView);
		mBtn_LoadMore = (Button)loadMoreView.findViewById(R.id.loadMoreButton);
		mTv_NoChargeRecord = (TextView) findViewById(R.id.tv_norefund);
		readChargeRecord();
	}
	
	private void readChargeRecord(){
		// The dialog is dismissed in both branches of the 1007 reply; load-more requests do not
		// show it.
		DialogUtils.ShowProgressDialog("请稍后...", this);
		Message msg = Message.obtain();
		Bundle bundle = new Bundle();
		bundle.putString("ui to presenter", "1007");
		bundle.putInt("pageNum",pageNum);
		msg.setData(bundle);
		// The reply comes back through receiveMsgPresenter under the same code, 1007.
		mBasePresenter.sendSyncMsgPresenter(msg);
	}

	@Override
	public void receiveMsgPresenter(Message msg) {
		Bundle bundle = msg.getData();
		String value = bundle.getString("presenter to ui");
		switch (value) {
		case "1007":
			String StatusCode = bundle.getString("respStatus");
			String StatusDescription = bundle.getString("respMsg");
			if (StatusCode.equals("0")) {
				DialogUtils.DismissProgressDialog();
				mTotalNum = bundle.getString("totalNum");
				// For example, a totalNum of "7" hides the footer button, and a null total leaves
				// it visible with the prompt text.
				if(mTotalNum != null && Integer.valueOf(mTotalNum) < 10){
					mBtn_LoadMore.setVisibility(View.GONE);
				}else{
					mBtn_LoadMore.setText("上拉加载更多");
				}
				mChargeList = bundle.getParcelableArrayList("tkList");
				if( mChargeList != null){
					ZLog.d("refundsactivity->"+ mChargeList.size());
					// The first reply builds the adapter around the received list; later replies
					// append each record and notify after each one.
					if(mChargeRecoedAdapter == null){
						mChargeRecoedAdapter = new ChargeRecordAdapter(this, mChargeList);
						mChargeRecordListView.setAdapter(mChargeRecoedAdapter);
					}else{
						for(ChargeRecoed charge : mChargeList){
							mChargeRecoedAdapter.addItem(charge);
							mChargeRecoedAdapter.notifyDataSetChanged();
						}
					}
					
					mBtn_LoadMore.setText("上拉加载更多");
				}
				// Switches to the empty message when there are no records; nothing in this code
				// switches the list back afterwards.
				if(mChargeRecoedAdapter == null || mChargeRecoedAdapter.getCount()== 0){
					mChargeRecordListView.setVisibility(View.GONE);
					mTv_NoChargeRecord.setVisibility(View.VISIBLE);
				}
			} else {
				Toast.makeText(this, StatusDescription, Toast.LENGTH_SHORT)
				.show();
				DialogUtils.DismissProgressDialog();
			}
			break;
		default:
			break;
		
	}
	}
	//listview滚动状态发生变化加载更多
	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// Nothing to page before the first page has arrived.
		if (mChargeRecoedAdapter == null) {
			return;
		}
		int itemsLastIndex = mChargeRecoedAdapter.getCount()-1;    //数据集最后一项的索引
        // This is the footer's position. With 10 items and rows 3 to 10 visible, visibleLastIndex
        // is 10, which matches lastIndex.
        int lastIndex = itemsLastIndex + 1; 
        if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE 
                && visibleLastIndex == lastIndex) { 
            	Log.i("LOADMORE", "loading...");
            // A total of 10 or fewer fits on the first page, so no further request is made.
            if(mTotalNum != null && Integer.valueOf(mTotalNum) > 10){
            	mBtn_LoadMore.setText("正在加载中...");
            	loadMoreData();
            }
        }
	}

	private void loadMoreData() {
		// Raised before the check, so it grows on every call, including calls that send nothing.
		pageNum++;
		// Assumes ten records per page. With a total of 25, pages 2 and 3 are requested (10 and 20
		// are below 25), and the call for page 4 clears the footer text.
		if((pageNum-1)*10<Integer.valueOf(mTotalNum)){
		Message msg = Message.obtain();
		Bundle bundle = new Bundle();
		bundle.putString("ui to presenter", "1007");
		// Always true when reached from onScrollStateChanged, which returns early while the
		// adapter is null.
		if (mChargeRecoedAdapter != null) {
			bundle.putInt("pageNum", pageNum);
			msg.setData(bundle);
			mBasePresenter.sendSyncMsgPresenter(msg);
		}
	}else{
		mBtn_LoadMore.setText("");
	}
	}
	//listview滚动中记录最后的可视项索引
	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount_tmp, int totalItemCount) {
		visibleItemCount = visibleItemCount_tmp;  
        // For example, a first visible row of 3 with 8 visible rows gives index 10.
        visibleLastIndex = firstVisibleItem + visibleItemCount_tmp - 1;
	}
	
	class ChargeRecordAdapter extends BaseAdapter {
		private LayoutInflater layoutInflater = null;

		public ChargeRecordAdapter(Context context, List<ChargeRecoed> objects) {
			layoutInflater = LayoutInflater.from(context);
			// Assigns the activity field itself, so getCount, getItem and addItem all work on the
			// list the first reply delivered.
			mlistChargeRecord = objects;
		}

		@Override
		public int getCount() {
			return mlistChargeRecord.size();
		}

		@Override
		public Object getItem(int position) {
			return mlistChargeRecord.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder = null;
			// A row view is inflated only when none is recycled. Its subviews are cached in a
			// ViewHolder stored as the tag, and recycled views reuse that holder.
			if (convertView == null) {
				convertView = layoutInflater.inflate(
						R.layout.chargerecord_listview_item, null);
				holder = new ViewHolder();
				holder.chargeBalance = (TextView) convertView
						.findViewById(R.id.tv_chargecount);
				holder.chargeCardNum = (TextView) convertView
						.findViewById(R.id.tv_chargecardnum);
				holder.tradeTime = (TextView) convertView
						.findViewById(R.id.tv_tradetime);
				holder.serialNum = (TextView) convertView
						.findViewById(R.id.tv_liushuinum);
				holder.chargeResult = (TextView) convertView
						.findViewById(R.id.tv_chargeresult);
				holder.chargestate = (ImageView) convertView
						.findViewById(R.id.img_result);
				
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			holder.chargeCardNum.setText(mlistChargeRecord.get(position).chargeCardNum);
			holder.tradeTime.setText( mlistChargeRecord.get(position).tradeTime);
			holder.serialNum.setText( mlistChargeRecord.get(position).serialNum);
			// The amount arrives in fen and is shown in yuan with the unit appended.
			holder.chargeBalance.setText(fen2Yuan(mlistChargeRecord.get(position).chargeBalance)+"元");
			String chargeResult = mlistChargeRecord.get(position).chargeResult;
			// Only these two result strings set a mapped text and icon; any other value shows the
			// raw result with no icon, and a null result throws.
			if(chargeResult.equals("交易成功")){
				holder.chargeResult.setText("充值成功");
				holder.chargestate.setImageResource(R.mipmap.chargesucess);
			}else if(chargeResult.equals("交易失败")){
				holder.chargeResult.setText("充值失败");
				holder.chargestate.setImageResource(R.mipmap.rechargeno);
			}else{
				holder.chargeResult.setText(chargeResult);
				holder.chargestate.setImageDrawable(null);
			}
			
			return convertView;
		}

		public void addItem(ChargeRecoed chargeitem) {
			mlistChargeRecord.add(chargeitem);
		}

	}

	class ViewHolder {
		private TextView chargeBalance;
		private TextView chargeCardNum;
		private TextView tradeTime;
		private TextView serialNum;
		private TextView chargeResult;
		private ImageView chargestate;
	}
	
	/**
	 * Division by 100 always ends in a finite decimal, so no rounding mode is needed. For example,
	 * "1250" gives 12.5, "1200" gives 12 and "5" gives 0.05. Non-numeric input throws
	 * NumberFormatException.
	 */
	private String fen2Yuan(String amount){
		BigDecimal decimal = new BigDecimal(amount);
        BigDecimal decimalMultiply = new BigDecimal("100");
        BigDecimal resultAmt= decimal.divide(decimalMultiply);
        return resultAmt.toString();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// The back button closes the activity.
		case R.id.imbtn_back:
			this.finish();
			break;

		default:
			break;
		}
	}
	
}
