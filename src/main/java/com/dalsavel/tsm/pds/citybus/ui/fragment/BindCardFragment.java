/*
 * Lets the user query the transaction records of a bound card and opens the record list with the
 * result. A query click puts the request code "2008", the card number and page 1 into a Message,
 * sends it to the presenter and shows a progress dialog. The reply comes back through
 * receiveMsgPresenter under the same code. It either starts BindCardTradeRecordActivity with the
 * records or shows the error text, closing the dialog in both cases.
 */
package com.dalsavel.tsm.pds.citybus.ui.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.dalsavel.tsm.pds.citybus.R;
import com.dalsavel.tsm.pds.citybus.frame.IPresenter;
import com.dalsavel.tsm.pds.citybus.frame.IView;
import com.dalsavel.tsm.pds.citybus.frame.PresenterManager;
import com.dalsavel.tsm.pds.citybus.presenter.BindCardPresenter;
import com.dalsavel.tsm.pds.citybus.ui.BindCardTradeRecordActivity;
import com.dalsavel.tsm.pds.citybus.ui.CardRecord;
import com.dalsavel.tsm.pds.citybus.utils.DialogUtils;
import com.dalsavel.tsm.pds.citybus.utils.ZLog;

import java.util.ArrayList;

/*
* 绑定卡交易流水查询
* */
public class BindCardFragment extends Fragment implements View.OnClickListener, IView {

    private Button mBtn_Query;
    private EditText mEdt_BindCardNum;
    private View view = null;
    private IPresenter mBasePresenter = null;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.bindingcardquery, container, false);
        // The presenter is fetched through PresenterManager with this fragment passed as its view,
        // before initView wires the button that uses it.
        mBasePresenter = PresenterManager.getPresenter(this, BindCardPresenter.class);
        initView();
        return view;
    }

    private void initView() {
        mBtn_Query = (Button) view.findViewById(R.id.btn_bindquery);
        mEdt_BindCardNum = (EditText) view.findViewById(R.id.edt_bindcardnum);
        mBtn_Query.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_bindquery://绑定卡交易流水查询
                // Only a fully empty field is rejected; text of spaces alone is still sent as the
                // card number.
                if (mEdt_BindCardNum.getText().toString().equals("")) {
                    Toast.makeText(getActivity(), "请先填写卡号！", Toast.LENGTH_SHORT).show();
                } else {
                    Message msg = Message.obtain();
                    Bundle bundle = new Bundle();
                    // The "ui to presenter" key carries the request code, and the reply is matched
                    // by that same code under "presenter to ui".
                    bundle.putString("ui to presenter", "2008");
                    bundle.putString("cardNum", mEdt_BindCardNum.getText().toString());
                    // Each query from this screen asks for the first page only.
                    bundle.putInt("pageNum", 1);
                    msg.setData(bundle);
                    mBasePresenter.sendSyncMsgPresenter(msg);
                    // The dialog stays up until a "2008" reply arrives, since both reply branches
                    // dismiss it.
                    DialogUtils.ShowProgressDialog("请稍后...");
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void receiveMsgPresenter(Message msg) {
        Bundle bundle = msg.getData();
        String value = bundle.getString("presenter to ui");
        // Any reply code other than "2008" is ignored and leaves the dialog as it is.
        switch (value) {
            case "2008":
                String StatusCode = bundle.getString("respStatus");
                String StatusDescription = bundle.getString("respMsg");
                String totalNum = bundle.getString("totalNum");
                ArrayList<CardRecord> cardRecordList = bundle.getParcelableArrayList("cardRecordList");
                ZLog.d("StatusDescription-" + StatusDescription);
                // A status of "0" counts as success; any other status shows respMsg as a toast.
                if (StatusCode.equals("0")) {
                    Intent intent = new Intent();
                    intent.setClass(getActivity(), BindCardTradeRecordActivity.class);
                    intent.putExtra("totalNum", totalNum);
                    // The card number is read from the field again at reply time, so edits made
                    // while waiting are what the record screen receives.
                    intent.putExtra("cardNum", mEdt_BindCardNum.getText().toString());
                    intent.putParcelableArrayListExtra("cardRecordList", cardRecordList);
                    ZLog.d("cardRecordList->" + cardRecordList.size());
                    startActivity(intent);
                    DialogUtils.DismissProgressDialog();
                } else {
                    Toast.makeText(getActivity(), StatusDescription, Toast.LENGTH_SHORT).show();
                    DialogUtils.DismissProgressDialog();
                }
                break;
            default:
                break;
        }
    }

}
