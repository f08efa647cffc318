/*
 * Shows a paged list of refund records and lets the user ask for a refund on rows that allow it.
 * Requests go to a presenter as Message objects whose Bundle carries a "ui to presenter" code plus
 * parameters, and replies come back through receiveMsgPresenter keyed by "presenter to ui". The
 * first page is requested in initView, and later pages are requested when a scroll stops on the
 * footer row. Each reply's records go into mList, which the activity and its adapter share. A
 * successful refund reply marks the tapped row, whose position is kept as the ListView tag.
 */
package com.dalsavel.tsm.pds.citybus.ui;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.dalsavel.tsm.pds.citybus.R;
import com.dalsavel.tsm.pds.citybus.frame.IPresenter;
import com.dalsavel.tsm.pds.citybus.frame.PresenterManager;
import com.dalsavel.tsm.pds.citybus.presenter.RefundsActivityPresenter;
import com.dalsavel.tsm.pds.citybus.utils.DialogUtils;
import com.dalsavel.tsm.pds.citybus.utils.ZLog;
import com.dalsavel.tsm.pds.citybus.widget.FeedBackDialogUtil;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

/**
 * @ClassName:RefundsActivity
 * @Desctription: 退款记录
 */
public class RefundsActivity extends CldBaseActivity implements View.OnClickListener, AbsListView.OnScrollListener {

    /**
     * Set in onCreate before initView runs, because initView sends the first page request through
     * it.
     */
    private IPresenter mBasePresenter = null;
    private Handler handler = new Handler();
    private ListView mListView_Refund;
    private RefundsRecordAdapter mRefundsAdapter;
    private ImageButton mImgBtn_Back;
    private TextView mTv_NoRefund;
    /**
     * Total record count from a successful 1007 reply; it stays null until then and is parsed with
     * Integer.valueOf wherever paging is decided.
     */
    private String mTotalNum; //记录总条数
    /**
     * One-based page number; the first request uses 1 and loadMoreData increments it before each
     * later request.
     */
    private int pageNum = 1; //默认页号
    /**
     * Index of the last visible row, footer included; onScroll writes it and onScrollStateChanged
     * compares it with the footer's index.
     */
    private int visibleLastIndex = 0;
    private int visibleItemCount;
    private View loadMoreView; //加载更多
    private Button mBtn_LoadMore;
    /**
     * Records from the latest successful 1007 reply.
     */
    private ArrayList<RefundRecord> tkList;
    /**
     * Backing list for the adapter; the adapter constructor assigns it the first reply's list, so
     * it is null until then, and later pages are appended to that same list.
     */
    private List<RefundRecord> mList = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_refunds);
        mBasePresenter = PresenterManager.getPresenter(this,
                RefundsActivityPresenter.class);
        initView();
    }

    private void initView() {
        mListView_Refund = (ListView) findViewById(R.id.listview_refund);
        mImgBtn_Back = (ImageButton) findViewById(R.id.btn_back);
        mTv_NoRefund = (TextView) findViewById(R.id.tv_norefund);
        mImgBtn_Back.setOnClickListener(this);
        mListView_Refund.setOnScrollListener(this);

        // The footer is added once, before any adapter is set; getCount excludes it, so its row
        // position equals getCount().
        loadMoreView = getLayoutInflater().inflate(R.layout.listview_loadmore, null);
        mListView_Refund.addFooterView(loadMoreView);
        mBtn_LoadMore = (Button) loadMoreView.findViewById(R.id.loadMoreButton);
        mBtn_LoadMore.setOnClickListener(new View.OnClickListener() {

            // This click does nothing; more pages load only from onScrollStateChanged.
            @Override
            public void onClick(View v) {
            }
        });
        mListView_Refund.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
                // A tap on the footer arrives with position equal to mList.size() and is ignored
                // here.
                if (position >= mList.size()) {
                    return;
                }
                String refundsStatus = mList.get(position).mItem_RefundState;
                final String balance = mList.get(position).mItem_RefundBalance;
                final String serilNum = mList.get(position).mItem_OrderNumber;
                final String mPayOrder = mList.get(position).payOrder;
                ZLog.d("activity mPayOrder " + mList.get(position).payOrder);
                // Keeps the tapped position for the 1026 reply; only one position is held, so a
                // later tap replaces it.
                mListView_Refund.setTag(position);
                // Only state "1" rows open the confirmation dialog; taps on other states do
                // nothing.
                if (refundsStatus.equals("1")) {
                    showDialog(balance,serilNum,mPayOrder);
                }
            }
        });

        // Dismissed in receiveMsgPresenter once the 1007 reply comes back, whatever its status.
        DialogUtils.ShowProgressDialog("正在加载中...", this);
        Message msg = Message.obtain();
        Bundle bundle = new Bundle();
        bundle.putString("ui to presenter", "1007");
        bundle.putInt("pageNum", pageNum);
        msg.setData(bundle);
        mBasePresenter.sendSyncMsgPresenter(msg);
    }

    /**
     * 加载更多
     */
    private void loadMoreData() {
        // The page number rises on every call, even when no request is sent. With ten records a
        // page and totalNum "25": pageNum 3 gives (3-1)*10 = 20 < 25, so page 3 is requested;
        // pageNum 4 gives 30, which is not less than 25, so the footer text is cleared.
        pageNum++;
        if (((pageNum - 1) * 10) < Integer.valueOf(mTotalNum)) {
            Message msg = Message.obtain();
            Bundle bundle = new Bundle();
            bundle.putString("ui to presenter", "1007");
            // A later page is requested only once an adapter exists, that is, after the first page
            // arrived.
            if (mRefundsAdapter != null) {
                bundle.putInt("pageNum", pageNum);
                msg.setData(bundle);
                mBasePresenter.sendSyncMsgPresenter(msg);
            }
        } else {
            mBtn_LoadMore.setText("");
        }
    }

    @Override
    public void receiveMsgPresenter(Message msg) {
        Bundle bundle = msg.getData();
        String value = bundle.getString("presenter to ui");
        // The Bundle must carry a "presenter to ui" value, since a switch on a null String throws
        // NullPointerException.
        switch (value) {
            case "1007":
                String StatusCode = bundle.getString("respStatus");
                String StatusDescription = bundle.getString("respMsg");
                // Status "0" means success; any other status shows the reply's message as a toast.
                if (StatusCode.equals("0")) {
                    DialogUtils.DismissProgressDialog();
                    mTotalNum = bundle.getString("totalNum");
                    // Fewer than ten records fit on one page, so the load-more button is hidden;
                    // otherwise it shows the pull-up prompt.
                    if (mTotalNum != null && Integer.valueOf(mTotalNum) < 10) {
                        mBtn_LoadMore.setVisibility(View.GONE);
                    } else {
                        mBtn_LoadMore.setText("上拉加载更多");
                    }
                    tkList = bundle.getParcelableArrayList("tkList");
                    //退款记录
                    if (tkList != null) {
                        ZLog.d("refundsactivity->" + tkList.size());
                        // The first reply builds the adapter around tkList, which becomes mList;
                        // later replies append each record to that list.
                        if (mRefundsAdapter == null) {
                            mRefundsAdapter = new RefundsRecordAdapter(this, tkList);
                            mListView_Refund.setAdapter(mRefundsAdapter);
                        } else {
                            for (RefundRecord refud : tkList) {
                                mRefundsAdapter.addItem(refud);
                                mRefundsAdapter.notifyDataSetChanged();
                            }
                        }
                        mBtn_LoadMore.setText("上拉加载更多");
                    }
                    // Switches to the empty-state text when no records are held; nothing here
                    // switches the list back on.
                    if (mRefundsAdapter == null || mRefundsAdapter.getCount() == 0) {
                        mListView_Refund.setVisibility(View.GONE);
                        mTv_NoRefund.setVisibility(View.VISIBLE);
                    }
                } else {
                    Toast.makeText(RefundsActivity.this, StatusDescription, Toast.LENGTH_SHORT).show();
                    DialogUtils.DismissProgressDialog();
                }
                break;
            case "1026":
                String RefundCode = bundle.getString("respStatus");
                ZLog.d("RefundCode--" + RefundCode);
                String RefundDescription = bundle.getString("respMsg");
                if (RefundCode.equals("0")) {

                    // Position stored by the item click listener before the dialog was shown.
                    int position = (Integer) mListView_Refund.getTag();
                    // Marks the row locally as "2", so getView redraws it as in progress without
                    // reloading the page.
                    mList.get(position).mItem_RefundState = "2";
                    mRefundsAdapter.notifyDataSetChanged();

                    Toast.makeText(RefundsActivity.this, RefundDescription, Toast.LENGTH_SHORT).show();
                    DialogUtils.ShowToastDialog("退款申请成功！", "退款7个工作日内为您退还到支付渠道");
                } else {
                    DialogUtils.DismissProgressDialog();
                    Toast.makeText(RefundsActivity.this, RefundDescription, Toast.LENGTH_SHORT).show();
                    DialogUtils.ShowToastDialog("退款申请失败！", null);
                }
        }
    }

    @Override
    public void onClick(View v) {
        // Only the back button is handled, and it closes the activity.
        switch (v.getId()) {
            case R.id.btn_back:
                finish();
                break;
        }
    }

    /**
     * Caches a row's text views so getView calls findViewById only when it inflates a new row.
     */
    static class ViewHolder {
        private TextView mItem_OrderNumber, mItem_RefundTime, mItem_RefundBalance, mItem_RefundState, mItem_AppSerial;
    }

    /**
     * Works on the activity's mList rather than a copy of its own; the constructor replaces mList
     * with the list it is given.
     */
    class RefundsRecordAdapter extends BaseAdapter {
        private LayoutInflater layoutInflater = null;

        public RefundsRecordAdapter(Context context, List<RefundRecord> objects) {
            this.layoutInflater = LayoutInflater.from(context);
            mList = objects;
        }

        @Override
        public int getCount() {
            return mList.size();
        }

        @Override
        public Object getItem(int position) {
            return mList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder = null;
            if (convertView == null) {
                // No recycled row is available, so a new one is inflated and its views are looked
                // up once and stored in its tag.
                convertView = layoutInflater.inflate(R.layout.listview_refunds_item, null);
                holder = new ViewHolder();
                holder.mItem_OrderNumber = (TextView) convertView.findViewById(R.id.tv_ordernumber);
                holder.mItem_RefundTime = (TextView) convertView.findViewById(R.id.tv_refund_time);
                holder.mItem_RefundBalance = (TextView) convertView.findViewById(R.id.tv_refundbalance);
                holder.mItem_RefundState = (TextView) convertView.findViewById(R.id.tv_refunds_state);
                holder.mItem_AppSerial = (TextView) convertView.findViewById(R.id.tv_appserial);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            holder.mItem_AppSerial.setText("卡   号:" + mList.get(position).mItem_AppSerial);
            holder.mItem_OrderNumber.setText("流水号:" + mList.get(position).mItem_OrderNumber);
            holder.mItem_RefundTime.setText(mList.get(position).mItem_RefundTime);
            // The amount is stored in fen and shown in yuan, for example "1250" becomes "12.5元".
            holder.mItem_RefundBalance.setText(fen2Yuan(mList.get(position).mItem_RefundBalance) + "元");
            String refundsStatus = mList.get(position).mItem_RefundState;
            // A state outside 0 to 3 matches no branch, so the recycled view keeps its previous
            // state text and colour.
            if (refundsStatus.equals("1")) {
                //refundsStatus 1可以申请退款 ，0不可以申请退款 2退款中 3已退款
                holder.mItem_RefundState.setText("申请退款");
                holder.mItem_RefundState.setTextColor(Color.parseColor("#51CFC6"));
            } else if (refundsStatus.equals("0")) {
                holder.mItem_RefundState.setText("不可退款");
                holder.mItem_RefundState.setTextColor(Color.parseColor("#CFCBC6"));
            } else if (refundsStatus.equals("2")) {
                holder.mItem_RefundState.setText("退款中");
                holder.mItem_RefundState.setTextColor(Color.parseColor("#CFCBC6"));
            } else if (refundsStatus.equals("3")) {
                holder.mItem_RefundState.setText("已退款");
                holder.mItem_RefundState.setTextColor(Color.parseColor("#CFCBC6"));
            }
            return convertView;
        }

        /**
         * Appends without notifying; the caller must call notifyDataSetChanged afterwards.
         */
        public void addItem(RefundRecord refundsitem) {
            mList.add(refundsitem);
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        if (mRefundsAdapter == null) {
            return;
        }
        // With 10 records the last data index is 9 and the footer sits at 10, so loading starts
        // when the scroll stops with visibleLastIndex at 10.
        int itemsLastIndex = mRefundsAdapter.getCount() - 1; //数据集最后一项的索引
        int lastIndex = itemsLastIndex + 1; //加上底部的loadMoreView项
        if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE
                && visibleLastIndex == lastIndex) {
            Log.i("LOADMORE", "loading...");
            // More is loaded only when the total is above ten; a total of exactly ten never pages.
            if (mTotalNum != null && Integer.valueOf(mTotalNum) > 10) {
                mBtn_LoadMore.setText("正在加载中...");
                loadMoreData();
            }
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
                         int totalItemCount) {
        this.visibleItemCount = visibleItemCount;
        // For example, first visible row 4 with 7 rows visible gives a last visible index of 10.
        visibleLastIndex = firstVisibleItem + visibleItemCount - 1;
    }


    /**
     * Confirmation sends the 1026 request with the tapped row's amount, serial number and pay
     * order; cancel only closes the dialog.
     */
    private void showDialog(final String balance, final String serilNum, final String payOrder) {
        FeedBackDialogUtil.Builder builder = new FeedBackDialogUtil.Builder(this);
        builder.setMessage("确认退款？");

        builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog,
                                int which) {
                dialog.dismiss();

                Message msg = getSendMessage("ui to presenter", "1026");
                // getData returns the message's own Bundle, so the values added below travel with
                // the message.
                Bundle bundle = msg.getData();
                bundle.putString("balance", balance);
                bundle.putString("serilNum", serilNum);
                bundle.putString("mPayOrder", payOrder);

                ZLog.d("balance-" + balance + "serilNum-" + serilNum + "mPayOrder-" + payOrder);

                mBasePresenter.sendSyncMsgPresenter(msg);

            }
        });

        builder.setNegativeButton("取消",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog,
                                        int which) {
                        dialog.dismiss();
                    }
                });

        builder.create().show();
    }

    private String fen2Yuan(String amount) {
        // A non-numeric amount makes the BigDecimal constructor throw NumberFormatException.
        BigDecimal decAmount = new BigDecimal(amount);
        BigDecimal fen2Yuan = new BigDecimal("100");
        // Dividing by 100 always gives an exact decimal, so divide without a scale cannot throw;
        // "1000" gives "10" and "1250" gives "12.5".
        BigDecimal resultAmt = decAmount.divide(fen2Yuan);
        return resultAmt.toString();
    }
}
