package com.dalsavel.tsm.pds.citybus.ui;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

import com.dalsavel.tsm.pds.citybus.R;
import com.dalsavel.tsm.pds.citybus.ui.fragment.BindCardFragment;
import com.dalsavel.tsm.pds.dev.AppTestRunner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** Charge records ("chargerecord"), refunds (1007, 1026) and the bound card's trades (2008). */
@RunWith(AppTestRunner.class)
public class RecordListsTest extends LaterScreensSupport {
    static final String CARD = "3100000000000002";

    @Test
    public void chargeRecordsShowTenAPageAndLoadTheNextAtTheFooter() throws Exception {
        for (int i = 1; i <= 11; i++) {
            server.addCharge(PHONE, CARD, 100 * i, i != 2);
        }
        ChargeRecordActivity records = start(ChargeRecordActivity.class);
        ListView list = records.findViewById(R.id.chargerecordlistview);
        until(() -> list.getAdapter() != null && list.getAdapter().getCount() == 10 + 1);
        View row = list.getAdapter().getView(1, null, list);
        assertEquals("2元", text(row, R.id.tv_chargecount));
        assertEquals("充值失败", text(row, R.id.tv_chargeresult));

        records.onScroll(list, 1, 10, 11);
        records.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
        until(() -> list.getAdapter().getCount() == 11 + 1);
        assertEquals("11元", text(list.getAdapter().getView(10, null, list), R.id.tv_chargecount));
    }

    @Test
    public void refundRequestMovesTheRefundIntoRefunding() throws Exception {
        server.addCharge(PHONE, CARD, 700, false);
        server.account(PHONE).token = "tok7";
        cache.cacheString("mResp_Token", "tok7");
        RefundsActivity refunds = start(RefundsActivity.class);
        ListView list = refunds.findViewById(R.id.listview_refund);
        until(() -> list.getAdapter() != null && list.getAdapter().getCount() == 1 + 1);
        assertEquals("申请退款", text(list.getAdapter().getView(0, null, list), R.id.tv_refunds_state));
        list.performItemClick(null, 1, 0); // the load-more footer is no record

        list.performItemClick(null, 0, 0);
        Dialog confirm = ShadowDialog.getLatestDialog();
        click(confirm.findViewById(R.id.btn_confirm));
        until(() -> "退款申请成功！".equals(toastDialogTitle()));
        assertEquals("退款中", text(list.getAdapter().getView(0, null, list), R.id.tv_refunds_state));
        assertEquals("2", server.account(PHONE).refunds.get(0).getString("refundState"));
    }

    @Test
    public void boundCardQueryListsTheCardsTrades() throws Exception {
        server.addCharge(PHONE, CARD, 2000, true);
        server.addCharge(PHONE, CARD, 500, true);
        DevelopingActivity host = start(DevelopingActivity.class);
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, new BindCardFragment()).commitNow();
        type(host, R.id.edt_bindcardnum, CARD);
        click(host, R.id.btn_bindquery);
        until(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);

        BindCardTradeRecordActivity trades = start(BindCardTradeRecordActivity.class, next(BindCardTradeRecordActivity.class));
        ListView list = trades.findViewById(R.id.listview_bindcard);
        assertEquals(CARD, ((TextView) trades.findViewById(R.id.tv_cardnum)).getText().toString());
        assertEquals(2 + 1, list.getAdapter().getCount());
        assertEquals("5元", text(list.getAdapter().getView(0, null, list), R.id.tv_bindcard_count));
        assertEquals("25元", ((TextView) trades.findViewById(R.id.tv_yue)).getText().toString());
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }
}
