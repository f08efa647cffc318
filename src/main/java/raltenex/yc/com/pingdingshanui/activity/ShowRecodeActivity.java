/*
 * Shows a card's transaction history: it reads a serialized RecodeBean and two strings from the
 * launching Intent, then lists one row per transaction under a header with the card number and
 * balance. onCreate has to run its steps in a fixed order: intent data first, then view lookup,
 * then the back listener, then binding. Binding reads both the loaded lists and the looked-up
 * views. The three lists are parallel, so the adapter reads entry i of each list for row i.
 */
package raltenex.yc.com.pingdingshanui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;

import raltenex.yc.com.pingdingshanui.ParentActivity;
import raltenex.yc.com.pingdingshanui.R;
import raltenex.yc.com.pingdingshanui.RecodeBean;

/*
    显示交易记录的Activity

 */
public class ShowRecodeActivity extends ParentActivity {
    private ListView recordListView;
    /**
     * Three parallel lists where index i of each list describes the same transaction;
     * loadIntentData replaces them with the bean's lists.
     */
    private ArrayList<String> transactionModes = new ArrayList<String>();
    private ArrayList<String> transactionMoneys = new ArrayList<String>();
    private ArrayList<String> transactionTimes = new ArrayList<String>();
    private String balance = "";
    private String cardNumber = "";
    private ImageView backButton;
    private TextView balanceView,cardNumView;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_showrecode);
        loadIntentData();
        findViews();
        setListeners();
        bindData();
    }
    private void bindData(){
        recordListView.setAdapter(new RecodeListAdapter());
        // Concatenating with "" turns a missing extra (null) into the text "null" instead of
        // throwing.
        cardNumView.setText(""+cardNumber);
        balanceView.setText(""+balance+"");
    }
    private void setListeners(){
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }
    private void findViews(){

        backButton = (ImageView)findViewById(R.id.iv_back);
        balanceView = (TextView)findViewById(R.id.tv_balance);
        cardNumView = (TextView)findViewById(R.id.tv_cardnum);
        recordListView = (ListView)findViewById(R.id.lv_recodeinfo);
    }
    public void loadIntentData(){
        Intent intent = getIntent();
        // getExtras() and the "recodeBean" entry are used directly, so the launching Intent must
        // carry a serializable RecodeBean under that key.
        RecodeBean recodeBean = (RecodeBean) intent.getExtras().getSerializable("recodeBean");
        transactionModes = recodeBean.getTransaction_mode();
        transactionMoneys = recodeBean.getTransaction_money();
        transactionTimes = recodeBean.getTransaction_time();
        Log.e("","数据传输的大小="+transactionModes.size());
        // The balance and the card number come from plain string extras under "st_ye" and
        // "st_fxkh".
        balance = intent.getStringExtra("st_ye");
        cardNumber = intent.getStringExtra("st_fxkh");
    }
    class RecodeListAdapter extends BaseAdapter{

        @Override
        public int getCount() {
            // The row count follows the mode list alone, but getView indexes the money and time
            // lists with the same position, so those lists need at least as many entries.
            return transactionModes.size();
        }

        @Override
        public Object getItem(int position) {
            // The item and id are not used, because getView reads the outer activity's lists
            // directly.
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A fresh row is inflated on every call; convertView is not reused.
            View view = View.inflate(ShowRecodeActivity.this,R.layout.item_recodeinfo,null);
            TextView moneyTxt,modeTxt,timeTxt;
            moneyTxt = (TextView)view.findViewById(R.id.tv_recodemoney);
            modeTxt = (TextView)view.findViewById(R.id.tv_recodemode);
            timeTxt = (TextView)view.findViewById(R.id.tv_recodetime);
            // If any of the three lists is empty, the row is returned with its text views
            // unfilled.
            if(transactionMoneys.size()>0&&
                    transactionModes.size()>0&&
                    transactionTimes.size()>0){
                // The money colour is picked from two colour resources by a test on this row's
                // mode string.
                if(transactionModes.get(position).equals("")){
                    moneyTxt.setTextColor(getResources().getColor(R.color.recode_money_jian));
                }else{
                    moneyTxt.setTextColor(getResources().getColor(R.color.recode_money_jia));
                }
                modeTxt.setText(transactionModes.get(position));
                moneyTxt.setText(transactionMoneys.get(position));
                timeTxt.setText(transactionTimes.get(position));
                return view;
            }
            return view;
        }

    }
}
