package com.dalsavel.tsm.pds.citybus.ui;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;

import com.dalsavel.tsm.pds.citybus.R;
import com.dalsavel.tsm.pds.dev.AppTestRunner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowAlertDialog;

import raltenex.yc.com.pingdingshanui.activity.PutCardRechargeActivity;

/** The home tab (J3): news paging, the service grid, the search box and share. */
@RunWith(AppTestRunner.class)
public class IndexTest extends UiTestSupport {

    @Test
    public void newsListShowsTheFirstPageMoreLoadsTheNextAndEachItemOpensItsArticle() throws Exception {
        MainActivity main = start(MainActivity.class);
        RecyclerView news = main.findViewById(R.id.rv_adver);
        until(() -> news.getAdapter() != null && news.getAdapter().getItemCount() == 5);
        assertEquals(View.VISIBLE, main.findViewById(R.id.bt_more).getVisibility());

        click(main, R.id.bt_more);
        until(() -> news.getAdapter().getItemCount() == 10);
        openItem(news, 1);
        assertEquals("http://pds.manager.busapp.example/news/2", next(NewsActivity.class).getStringExtra("detailURL"));
        openItem(news, 6);
        assertEquals("http://pds.manager.busapp.example/news/7", next(NewsActivity.class).getStringExtra("detailURL"));
    }

    @Test
    public void gridAsksForLoginThenOpensTheServices() throws Exception {
        MainActivity main = start(MainActivity.class);
        GridView grid = main.findViewById(R.id.business_gv);
        grid.performItemClick(null, 0, 0);
        next(LoginActivity.class);

        cache.cacheBoolean("loginStatus", true);
        cache.cacheString("usernamekey", PHONE);
        grid.performItemClick(null, 0, 0);
        assertEquals(PHONE, next(PutCardRechargeActivity.class).getStringExtra("userId"));
        grid.performItemClick(null, 2, 2);
        next(SalesNetworkActivity.class);
        grid.performItemClick(null, 6, 6);
        next(UserGuideActivity.class);
        click(main, R.id.search_edit);
        next(RouteQueryActivity.class);
    }

    @Test
    public void serviceItemDialsTheNumberTheServerGave() throws Exception {
        cache.cacheString("service_phone", "0375-0000000");
        cache.cacheBoolean("loginStatus", true);
        MainActivity main = start(MainActivity.class);
        ((GridView) main.findViewById(R.id.business_gv)).performItemClick(null, 3, 3);
        Intent dial = shadowOf(main.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:0375-0000000", dial.getDataString());
    }

    @Test
    public void shareBoardOpensAndTheShareReportsToTheListener() throws Exception {
        MainActivity main = start(MainActivity.class);
        click(main, R.id.iv_share);
        AlertDialog board = ShadowAlertDialog.getLatestAlertDialog();
        shadowOf(board).clickOnItem(0);
        shadowOf(Looper.getMainLooper()).idle();
        untilToast("WEIXIN 分享失败啦");
    }

    @Test
    public void bannerOpensItsLinkWithThePlaceholdersFilled() throws Exception {
        cache.cacheString("app_version", "1.0");
        MainActivity main = start(MainActivity.class);
        ViewPager pager = (ViewPager) ((ViewGroup) main.findViewById(R.id.index_imageView_pager)).getChildAt(0);
        until(() -> pager.getAdapter() != null && pager.getAdapter().getCount() == 3);
        pager.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY));
        pager.layout(0, 0, 720, 300);
        click(pager.getChildAt(0));
        assertEquals("http://pds.manager.busapp.example/Page/0/1?p=android/",
                next(AdvanceActivity.class).getStringExtra("out_urls"));
    }

    private static void openItem(RecyclerView list, int position) {
        list.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        list.layout(0, 0, 720, list.getMeasuredHeight());
        click(list.findViewHolderForAdapterPosition(position).itemView);
    }
}
