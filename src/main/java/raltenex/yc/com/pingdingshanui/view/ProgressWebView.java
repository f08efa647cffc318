/*
 * A WebView that draws a thin horizontal ProgressBar over its content. Its own chrome client shows
 * and updates the bar while a page loads and hides it at 100. Scrolling moves the bar to the
 * scroll offset, so it stays at the top of the visible area.
 */
package raltenex.yc.com.pingdingshanui.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.webkit.WebView;
import android.widget.AbsoluteLayout;
import android.widget.ProgressBar;

import raltenex.yc.com.pingdingshanui.R;

/**
 * Description: WebView 在界面顶部加入进度条，可用于加载 H5 代码比较多的情况
 */
public class ProgressWebView extends WebView {
	private ProgressBar progressbar;

	private String jsoninfo;
	public ProgressWebView(Context context, AttributeSet attrs) {
		super(context, attrs);
		progressbar = new ProgressBar(context, null, android.R.attr.progressBarStyleHorizontal);
		// The bar spans the full width, is 5 px tall, and starts at position (0, 0).
		progressbar.setLayoutParams(new AbsoluteLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, 5, 0, 0));
		Drawable drawable = context.getResources().getDrawable(R.drawable.progress_bar_states);
		progressbar.setProgressDrawable(drawable);

		addView(progressbar);
		// If outside code calls setWebChromeClient again, this client is replaced and the bar
		// stops updating.
		setWebChromeClient(new WebChromeClient());
	}


	public void setJson(String json){
		jsoninfo = json;
	}


	public class WebChromeClient extends android.webkit.WebChromeClient {
		@Override
		public void onProgressChanged(WebView view, int newProgress) {
			if (newProgress == 100) {
				progressbar.setVisibility(GONE);
			} else {
				if (progressbar.getVisibility() == GONE)
					progressbar.setVisibility(VISIBLE);
				progressbar.setProgress(newProgress);
			}
			super.onProgressChanged(view, newProgress);
		}
	}

	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt) {
		// This cast works because WebView extends AbsoluteLayout and the bar was given
		// AbsoluteLayout params in the constructor.
		LayoutParams lp = (LayoutParams) progressbar.getLayoutParams();
		lp.x = l;
		lp.y = t;
		progressbar.setLayoutParams(lp);
		super.onScrollChanged(l, t, oldl, oldt);
	}
}
