package raltenex.yc.com.pingdingshanui.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static raltenex.yc.com.pingdingshanui.RechargeFlow.upflag;
import static raltenex.yc.com.pingdingshanui.RechargeFlow.waitUntil;

import android.app.Application;
import android.content.Intent;
import android.net.ConnectivityManager;

import com.dalsavel.tsm.pds.dev.AppTestRunner;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.TimerTask;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.util.ReflectionHelpers;

import raltenex.yc.com.pingdingshanui.R;
import raltenex.yc.com.pingdingshanui.RechargeFlow;
import raltenex.yc.com.pingdingshanui.activity.PutCardCirleTrueActivtiy;
import raltenex.yc.com.pingdingshanui.database.OrderDao;
import raltenex.yc.com.pingdingshanui.stub.CardIsoDepShadow;
import raltenex.yc.com.pingdingshanui.stub.KfopServer;
import raltenex.yc.com.pingdingshanui.stub.PbocCard;

/** Background work: the resend of unconfirmed loads and the clean-up of old orders. */
@RunWith(AppTestRunner.class)
@Config(shadows = CardIsoDepShadow.class)
public class ConnectionChangeServiceTest {
    private final RechargeFlow flow = new RechargeFlow();
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void start() throws Exception {
        flow.start();
    }

    @After
    public void stop() {
        TimerTask resend = ReflectionHelpers.getStaticField(ConnectionChangeService.class, "gprsUpTask");
        if (resend != null) {
            resend.cancel();
            ReflectionHelpers.setStaticField(ConnectionChangeService.class, "gprsUpTask", null);
        }
        flow.stop();
    }

    @Test
    public void confirmationLostToTheNetworkIsResentWithTheCardsTacOnNetworkChange() throws Exception {
        Intent done = flow.rechargeAndLoad(new PbocCard("01294950", "0216", "0000777", 0), R.id.tv_money_hundred);
        KfopServer.Order order = flow.platform.lastOrder();
        flow.stop();    // the network is down while the success screen confirms the load
        Robolectric.buildActivity(PutCardCirleTrueActivtiy.class, done).setup();
        waitUntil(() -> ShadowLog.getLogsForTag("YC").stream().anyMatch(log -> log.msg.startsWith("确认失败")));
        flow.start();
        assertEquals("1", upflag(order.orderSeq));

        shadowOf(app).clearStartedServices();
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        waitUntil(() -> shadowOf(app).peekNextStartedService() != null);
        Intent resend = shadowOf(app).getNextStartedService();
        assertEquals(ConnectionChangeService.class.getName(), resend.getComponent().getClassName());
        Robolectric.buildService(ConnectionChangeService.class, resend).create().startCommand(0, 1);

        waitUntil(() -> "2".equals(upflag(order.orderSeq)));
        assertTrue(order.done);
    }

    @Test
    public void cleanServiceDeletesOrdersOlderThanThreeDays() {
        OrderDao orders = new OrderDao(app);
        String today = new SimpleDateFormat("yyyyMMdd").format(new Date());
        Calendar threeDaysAgo = Calendar.getInstance();
        threeDaysAgo.add(Calendar.DAY_OF_MONTH, -3);
        orders.insertOrder("old", "imei", "s", "", "2", "101010", new SimpleDateFormat("yyyyMMdd").format(threeDaysAgo.getTime()), "2000");
        orders.insertOrder("new", "imei", "s", "", "2", "101010", today, "2000");

        Robolectric.buildService(CleanOrderDataBaseService.class).create().startCommand(0, 1);

        waitUntil(() -> orders.getAllOrders().size() == 1);
        assertEquals("new", orders.getAllOrders().get(0).getOrderseq());
    }
}
