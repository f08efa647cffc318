package com.dalsavel.tsm.pds.citybus.ui;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.support.v7.widget.RecyclerView;
import android.util.Base64;
import android.view.View;
import android.widget.GridView;

import com.dalsavel.tsm.pds.citybus.R;
import com.dalsavel.tsm.pds.citybus.stub.CitybusServer;
import com.dalsavel.tsm.pds.dev.AppTestRunner;
import com.dalsavel.tsm.pds.stub.StubServer;
import com.jph.takephoto.app.TakePhotoImpl;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.net.URLDecoder;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

/** The card-service hub and its screens: application, loss report, replacement, records (2001-2006). */
@RunWith(AppTestRunner.class)
public class CardServiceTest extends LaterScreensSupport {
    static final String ID = "410402199001011234";

    @Test
    public void hubOpensEachCardService() {
        ApplyCardActivity hub = start(ApplyCardActivity.class);
        GridView grid = hub.findViewById(R.id.gridview);
        Class<?>[] cells = {GeneralCardAManageActivity.class, DevelopingActivity.class,
                CardReportActivity.class, ReportLossActivity.class};
        assertEquals(cells.length, grid.getAdapter().getCount());
        for (int i = 0; i < cells.length; i++) {
            grid.performItemClick(grid.getChildAt(i), i, i);
            next((Class<? extends Activity>) cells[i]);
        }
        click(hub, R.id.tv_makeCard);
        next(CardMakeActivity.class);
        click(hub, R.id.tv_reportLoss);
        next(ReportLossRecordActivity.class);
        click(hub, R.id.tv_recharge);
        next(RechargeOneActivity.class);
    }

    @Test
    public void applicationWithBothPhotosReachesTheServer() throws Exception {
        List<Map<String, String>> forms = recordCardServiceForms();
        GeneralCardAManageActivity form = start(GeneralCardAManageActivity.class);
        type(form, R.id.et_name, "张三");
        type(form, R.id.et_idNumber, ID);
        type(form, R.id.et_location, "平顶山市新华区建设路1号");
        type(form, R.id.et_tel, "13900000009");
        TakePhotoImpl.picture = photo();
        try {
            click(form, R.id.tv_picId);
            click(popupButton(R.id.id_btn_select));
            click(form, R.id.tv_picss);
            click(popupButton(R.id.id_btn_take_photo));
        } finally {
            TakePhotoImpl.picture = null;
        }
        assertEquals(View.VISIBLE, form.findViewById(R.id.iv_picId).getVisibility());
        assertEquals(View.VISIBLE, form.findViewById(R.id.iv_picss).getVisibility());

        click(form, R.id.bt_commit);
        until(() -> "办卡成功".equals(toastDialogTitle()));
        Map<String, String> sent = forms.get(0);
        assertEquals("2001", sent.get("reqCode"));
        assertEquals(PHONE, sent.get("userMobile"));
        assertEquals("平顶山市新华区建设路1号", sent.get("pAddress"));
        assertEquals("13900000009", sent.get("pMobile"));
        for (String pic : new String[]{sent.get("pic1"), sent.get("pic2")}) {
            byte[] jpeg = Base64.decode(pic, Base64.DEFAULT);
            assertEquals((byte) 0xFF, jpeg[0]);
            assertEquals((byte) 0xD8, jpeg[1]);
        }
        JSONObject record = server.serviceRecords.get(0);
        assertEquals("张三", record.getString("pName"));
        assertEquals(ID, record.getString("pNo"));
    }

    @Test
    public void lossReportWithAWrongSmsCodeIsRefused() throws Exception {
        CardReportActivity report = start(CardReportActivity.class);
        type(report, R.id.et_tel, PHONE);
        type(report, R.id.et_idNumber, ID);
        click(report, R.id.bt_send_sms);
        untilToast("验证码已发送");
        type(report, R.id.et_authCode, "000000".equals(server.smsCode(PHONE, "5")) ? "111111" : "000000");
        click(report, R.id.bt_commit);
        untilToast("验证码错误");
        next(MainActivity.class);
        assertTrue(server.serviceRecords.isEmpty());
    }

    @Test
    public void replacementOfAnAppliedCardIsRecordedAndListed() throws Exception {
        server.serviceRecords.add(new JSONObject().put("cardType", "A卡").put("pName", "张三").put("pNo", ID)
                .put("serial", "1001").put("time", "2024-01-02 10:00:00").put("serviceType", "1")
                .put("status", "0").put("userMobile", PHONE));
        ReportLossActivity replace = start(ReportLossActivity.class);
        type(replace, R.id.et_idNumber, ID);
        click(replace, R.id.bt_submit);
        until(() -> "卡片补办申请成功".equals(toastDialogTitle()));
        assertEquals("2", server.serviceRecords.get(1).getString("serviceType"));

        ActivityController<CardMakeActivity> records = Robolectric.buildActivity(CardMakeActivity.class).setup();
        RecyclerView list = records.get().findViewById(R.id.rv_record);
        until(() -> list.getAdapter() != null);
        assertEquals(2, list.getAdapter().getItemCount());
        records.pause().resume();
        assertFalse("no reply will dismiss a new wait dialog", ShadowDialog.getLatestDialog().isShowing());

        ReportLossRecordActivity losses = start(ReportLossRecordActivity.class);
        until(() -> losses.findViewById(R.id.ll_noRecord).getVisibility() == View.VISIBLE);
    }

    /** The forms the card-service requests carry, recorded on their way to the stand-in server. */
    private List<Map<String, String>> recordCardServiceForms() {
        List<Map<String, String>> forms = new CopyOnWriteArrayList<>();
        CitybusServer citybus = server;
        stub.route(CitybusServer.UNION + "cldTPServer.action", exchange -> {
            String body = StubServer.body(exchange);
            Map<String, String> form = new HashMap<>();
            for (String pair : body.split("&")) {
                String[] kv = pair.split("=", 2);
                form.put(URLDecoder.decode(kv[0], "UTF-8"), kv.length > 1 ? URLDecoder.decode(kv[1], "UTF-8") : null);
            }
            forms.add(form);
            exchange.setStreams(new ByteArrayInputStream(body.getBytes(UTF_8)), null);
            citybus.handle(exchange);
        });
        return forms;
    }

    private static File photo() throws Exception {
        File file = new File(RuntimeEnvironment.getApplication().getFilesDir(), "photo.jpg");
        Bitmap bitmap = Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(0xFF3366CC);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        return file;
    }

    private static View popupButton(int id) {
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(id);
    }
}
