package raltenex.yc.com.pingdingshanui.activity;

import static org.junit.Assert.assertEquals;
import static raltenex.yc.com.pingdingshanui.RechargeFlow.waitForStart;
import static raltenex.yc.com.pingdingshanui.RechargeFlow.waitUntil;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.dalsavel.tsm.pds.dev.AppTestRunner;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import raltenex.yc.com.pingdingshanui.R;
import raltenex.yc.com.pingdingshanui.RechargeFlow;
import raltenex.yc.com.pingdingshanui.stub.CardIsoDepShadow;
import raltenex.yc.com.pingdingshanui.stub.PbocCard;

/** Card query: balance and records of a tapped card, listed on the record screen. */
@RunWith(AppTestRunner.class)
@Config(shadows = CardIsoDepShadow.class)
public class PutCardRecodeActivityTest {
    private final RechargeFlow flow = new RechargeFlow();

    @Before
    public void start() throws Exception {
        flow.start();
    }

    @After
    public void stop() {
        flow.stop();
    }

    @Test
    public void queryListsTheCardsRecords() {
        PbocCard card = new PbocCard("01294950", "0225", "0000456", 1234)
                .record("02", 5000, "20240301101500")
                .record("06", 200, "20240302080000");
        ActivityController<PutCardRecodeActivity> query = Robolectric.buildActivity(PutCardRecodeActivity.class,
                new Intent().putExtra("userId", "13800000000")).setup();
        waitUntil(() -> !ShadowDialog.getLatestDialog().isShowing());

        CardIsoDepShadow.tap(query, card);
        ShowRecodeActivity records = Robolectric.buildActivity(ShowRecodeActivity.class, waitForStart(query.get())).setup().get();

        assertEquals("12.34", text(records.findViewById(R.id.tv_balance)));
        assertEquals(card.cardNo(), text(records.findViewById(R.id.tv_cardnum)));
        ListView list = records.findViewById(R.id.lv_recodeinfo);
        assertEquals(2, list.getAdapter().getCount());
        View newest = list.getAdapter().getView(0, null, list);
        assertEquals("消费", text(newest.findViewById(R.id.tv_recodemode)));
        assertEquals("-2元", text(newest.findViewById(R.id.tv_recodemoney)));
        assertEquals("2024-03-02 08:00:00", text(newest.findViewById(R.id.tv_recodetime)));
        assertEquals("+50元", text(list.getAdapter().getView(1, null, list).findViewById(R.id.tv_recodemoney)));
    }

    private static String text(View view) {
        return ((TextView) view).getText().toString();
    }
}
