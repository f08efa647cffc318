package com.dalsavel.tsm.pds.citybus.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.dalsavel.tsm.pds.citybus.R;
import com.dalsavel.tsm.pds.citybus.utils.RequestUtils;
import com.dalsavel.tsm.pds.dev.AppTestRunner;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** The start (J1), the main screen (J2) and the update check (J2, J6). */
@RunWith(AppTestRunner.class)
public class StartTest extends UiTestSupport {

    @Test
    public void splashShowsTheAdvertWithItsCounterThenOpensTheMainScreen() throws Exception {
        AdvertActivity splash = start(AdvertActivity.class);
        TextView counter = splash.findViewById(R.id.tv_count_down_5s);
        until(() -> counter.getVisibility() == View.VISIBLE);
        assertEquals("0375-0000000", cache.getCacheString("service_phone"));
        assertFalse(splash.isFinishing());

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(5400));
        next(MainActivity.class);
        assertTrue(splash.isFinishing());
    }

    @Test
    public void splashAdvertOpensItsPageWithThePlaceholdersFilled() throws Exception {
        AdvertActivity splash = start(AdvertActivity.class);
        View advert = splash.findViewById(R.id.iv_advert);
        until(advert::hasOnClickListeners);
        click(advert);
        assertEquals("http://pds.manager.busapp.example/advert/before/1?p=android&Id=7",
                next(AdvanceActivity.class).getStringExtra("out_urls"));
    }

    @Test
    public void splashWithoutAdvertGoesOnAtOnce() throws Exception {
        server.citySetting(1, 0);
        AdvertActivity splash = start(AdvertActivity.class);
        until(splash::isFinishing);
        next(MainActivity.class);
    }

    @Test
    public void splashLogsTheSavedUserInAndDropsALoginTheServerRefuses() throws Exception {
        cache.cacheBoolean("loginStatus", true);
        cache.cacheString("usernamekey", PHONE);
        cache.cacheString("passwordkey", RequestUtils.md5Digest(PASSWORD));
        AdvertActivity splash = start(AdvertActivity.class);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(5400));
        until(splash::isFinishing);
        next(MainActivity.class);
        assertTrue(cache.getCacheBoolean("loginStatus"));

        cache.cacheString("passwordkey", RequestUtils.md5Digest("wrong1"));
        AdvertActivity again = start(AdvertActivity.class);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(5400));
        until(again::isFinishing);
        next(MainActivity.class);
        assertFalse(cache.getCacheBoolean("loginStatus"));
    }

    @Test
    public void backTwiceLeavesTheMainScreen() {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = controller.get();
        main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEquals("再按一次退出程序", ShadowToast.getTextOfLatestToast());
        assertFalse(main.isFinishing());
        main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(main.isFinishing());
        destroy(controller);
    }

    @Test
    public void manualUpdateCheckPromptsForANewerVersionOrSaysThereIsNone() throws Exception {
        MainActivity main = start(MainActivity.class);
        click(main, R.id.tv_update);
        untilToast("已经是最新版本");

        server.setVersionCode(5);
        click(main, R.id.tv_update);
        until(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("发现新版本 1.4", shadowOf(dialog).getTitle().toString());
        assertEquals("版本 5", shadowOf(dialog).getMessage().toString());
    }
}
