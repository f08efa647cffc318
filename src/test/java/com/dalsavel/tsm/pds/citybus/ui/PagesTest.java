package com.dalsavel.tsm.pds.citybus.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.ValueCallback;
import android.webkit.WebView;
import android.widget.TextView;

import com.dalsavel.tsm.pds.citybus.R;
import com.dalsavel.tsm.pds.citybus.adapter.SalesInfo;
import com.dalsavel.tsm.pds.dev.AppTestRunner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowDialog;

/** Discover (J4), route query (J12), sales outlets (J13), guide (J14), about (J15), web pages (J16, J17). */
@RunWith(AppTestRunner.class)
public class PagesTest extends UiTestSupport {

    @Test
    public void discoverListsTheLifeAdvertsAndTheLoanAsksForLogin() throws Exception {
        cache.cacheString("app_version", "1.0");
        MainActivity main = start(MainActivity.class);
        RecyclerView adverts = main.findViewById(R.id.rv_life_adver);
        until(() -> adverts.getAdapter() != null && adverts.getAdapter().getItemCount() == 2);
        adverts.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY));
        adverts.layout(0, 0, 720, 1000);
        click(adverts.findViewHolderForAdapterPosition(0).itemView);
        assertEquals("http://pds.manager.busapp.example/Page/1/1?p=android",
                next(AdvanceActivity.class).getStringExtra("out_urls"));
        click(main, R.id.img_loan);
        next(LoginActivity.class);
    }

    @Test
    public void routeQueryAsksAMapForStationsAndLines() {
        RouteQueryActivity route = start(RouteQueryActivity.class);
        assertEquals("线路查询", ((TextView) route.findViewById(R.id.title)).getText().toString());
        ((TextView) route.findViewById(R.id.search_edit)).setText("1路");
        assertEquals(View.INVISIBLE, route.findViewById(R.id.tv_record).getVisibility());
    }

    @Test
    public void salesOutletsAreListedAndTheMapShowsAnOutlet() {
        SalesNetworkActivity sales = start(SalesNetworkActivity.class);
        assertEquals(33, ((RecyclerView) sales.findViewById(R.id.rv_sales)).getAdapter().getItemCount());

        Intent intent = new Intent().putExtra("salesInfo", new SalesInfo(113.19, 33.77, "中兴路南段5号院", "", ""));
        LocationActivity location = start(LocationActivity.class, intent);
        assertEquals("中兴路南段5号院", ((TextView) location.findViewById(R.id.tv_msg)).getText().toString());
    }

    @Test
    public void guideOpensTheChosenGuidePage() {
        UserGuideActivity guide = start(UserGuideActivity.class);
        click(guide, R.id.tv_function);
        OperatingGuideActivity page = start(OperatingGuideActivity.class, next(OperatingGuideActivity.class));
        assertTrue(loaded(page, R.id.wevview_operateguide).endsWith("toOperatingPic.action?appId=YOUR_APP_ID"));
    }

    @Test
    public void aboutPageCarriesTheToken() {
        cache.cacheString("mResp_Token", "tok42");
        AboutUsActivity about = start(AboutUsActivity.class);
        assertTrue(loaded(about, R.id.wv_about_us).endsWith("&token=tok42"));
    }

    @Test
    public void newsPageLoadsTheArticle() {
        NewsActivity news = start(NewsActivity.class, new Intent().putExtra("detailURL", "http://pds.manager.busapp.example/news/3"));
        assertEquals("http://pds.manager.busapp.example/news/3", loaded(news, R.id.wb_news));
    }

    @Test
    public void advancePagePicksAFileFromTheGalleryAndClosesWithTheSplashResult() {
        AdvanceActivity page = start(AdvanceActivity.class,
                new Intent().putExtra("out_urls", "http://pds.manager.busapp.example/advert/before/1").putExtra("tomain", 102));
        WebView web = page.findViewById(R.id.wb_news);
        Uri[][] picked = new Uri[1][];
        ValueCallback<Uri[]> callback = value -> picked[0] = value;
        shadowOf(web).getWebChromeClient().onShowFileChooser(web, callback, null);
        Dialog sheet = ShadowDialog.getLatestDialog();
        ViewGroup items = sheet.findViewById(R.id.citybus_sheet_items);
        click(items.getChildAt(0));
        Intent pick = shadowOf(page).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        Uri photo = Uri.parse("content://media/external/images/media/7");
        shadowOf(page).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(photo));
        assertEquals(photo, picked[0][0]);

        shadowOf(web).getWebChromeClient().onShowFileChooser(web, callback, null);
        ShadowDialog.getLatestDialog().onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(null, picked[0]);

        click(page, R.id.imbtn_back);
        assertEquals(102, shadowOf(page).getResultCode());
    }

    private static String loaded(Activity activity, int webViewId) {
        return shadowOf((WebView) activity.findViewById(webViewId)).getLastLoadedUrl();
    }
}
