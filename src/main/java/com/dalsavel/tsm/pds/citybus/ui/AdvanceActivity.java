/*
 * Shows the web page passed in the "out_urls" Intent extra in a WebView with JavaScript and DOM
 * storage on, and puts the page title in the header. When the page asks for a file, the WebView
 * callback is kept in the static mFilePathCallback and an action sheet offers the gallery.
 * onActivityResult returns the picked image through that callback, while the cancel paths and
 * onDestroy answer it with null. The back key steps through web history before closing, and
 * closing reports result code 102 when the "tomain" extra was 102.
 */
package com.dalsavel.tsm.pds.citybus.ui;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Message;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalsavel.tsm.pds.citybus.R;
import com.dalsavel.tsm.pds.citybus.widget.ActionSheetDialog;
import com.dalsavel.tsm.pds.citybus.widget.ProgressWheel;

import java.io.File;

/**
 * 新闻资讯详情页面
 * 含从相册选取照片
 */
public class AdvanceActivity extends CldBaseActivity implements View.OnClickListener {
    private String TAG = AdvanceActivity.class.getSimpleName();
    private WebView wbNews;
    private String url, type;
    private ImageButton mImbtnBack;
    private TextView mTitle;
    private ImageView mSwitch;
    private ProgressWheel mProgress;
    /**
     * onActivityResult uses these codes to tell a gallery pick (12) from a camera capture (11).
     */
    private static final int REQUEST_CODE_PICK_PHOTO = 12;
    private static final int REQUEST_CODE_TAKE_PICETURE = 11;
    /**
     * This field is static, so every instance shares one pending chooser callback. Every path that
     * answers it sets it back to null afterwards. The raw type lets it receive either a Uri array
     * or a single Uri.
     */
    public static ValueCallback mFilePathCallback;
    /**
     * takePictureResult reads this back, so it must be set before the capture Intent starts.
     */
    private File picturefile;
    /**
     * Only 102 makes closing report result 102; the default is 1 when the extra is absent.
     */
    private int tomain;

    @Override
    public void receiveMsgPresenter(Message msg) {

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.item_news);
        type = getIntent().getStringExtra("type");
        url = getIntent().getStringExtra("out_urls");
        tomain = getIntent().getIntExtra("tomain", 1);
        initUI();
    }

    private void initUI() {
        mImbtnBack = (ImageButton) findViewById(R.id.imbtn_back);
        wbNews = (WebView) findViewById(R.id.wb_news);
        mProgress = (ProgressWheel) findViewById(R.id.pw_recharge);

        mImbtnBack.setImageResource(R.mipmap.x_white);

        mTitle = (TextView) findViewById(R.id.title);
        mSwitch = (ImageView) findViewById(R.id.iv_switch);
        mSwitch.setVisibility(View.GONE);
        mImbtnBack.setOnClickListener(this);
        mTitle.setText("新闻详情");

        getNews();
    }

    private void getNews() {
        // JavaScript and DOM storage are set before loadUrl, so the first page load already runs
        // with them.
        WebSettings wSet = wbNews.getSettings();
        wSet.setJavaScriptEnabled(true);
        wSet.setDomStorageEnabled(true);

        wbNews.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                if (mProgress != null && newProgress == 100) {
                    mProgress.setVisibility(View.GONE);

                }
            }

            @Override
            public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, FileChooserParams fileChooserParams) {
                Log.e("CHOOSE FILE", "调取选择文件方法");
                showDialog();
                mFilePathCallback = filePathCallback;
                return true;
            }
        });

        wbNews.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                wbNews.setVisibility(View.VISIBLE);
                mProgress.setVisibility(View.GONE);
                String title = view.getTitle();
                if (!TextUtils.isEmpty(title)) {
                    // A 20-character title is cut to its first 12 characters plus " ...", 16
                    // characters in all. A missing title keeps the existing header text.
                    if (title.length() > 12) {
                        title = title.substring(0, 12) + " ...";
                    }
                    mTitle.setText(title);
                }
            }
        });

        wbNews.loadUrl(url);
    }

    private void showDialog() {
        ActionSheetDialog dialog = new ActionSheetDialog(AdvanceActivity.this).builder()
                .addSheetItem("相册", ActionSheetDialog.SheetItemColor.Blue,
                        new ActionSheetDialog.OnSheetItemClickListener() {
                            @Override
                            public void onClick(int which) {
                                takeForPhoto();
                            }
                        }).setCancelable(true).setCanceledOnTouchOutside(true);
        dialog.show();
        // The dialog's cancel click, back and a tap outside answer with null. Choosing 相册 leaves
        // the callback for onActivityResult to answer.
        dialog.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cancelFilePathCallback();
            }
        });
    }

    /**
     * Makes a MyPictures folder in the public Pictures directory if needed, names the file IvMG_
     * plus the current milliseconds with a .jpg ending, and asks the camera to write there.
     */
    private void takeForPicture() {
        File pFile = new File(
                Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "MyPictures");
        if (!pFile.exists()) {
            pFile.mkdirs();
        }
        picturefile = new File(pFile + File.separator + "IvMG_" + String.valueOf(System.currentTimeMillis()) + ".jpg");
        Log.e(TAG, "拍照所存路径: ===" + picturefile.getAbsolutePath());
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.M) {//对应AndroidManifest中android:authorities,7.0以上写法
            Uri contentUri = FileProvider.getUriForFile(AdvanceActivity.this,
                    getResources().getString(R.string.filepath), picturefile);
            grantUriPermission(getPackageName(), contentUri, Intent.FLAG_GRANT_READ_URI_PERMISSION);
            intent.putExtra(MediaStore.EXTRA_OUTPUT, contentUri);
        } else {
            intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(picturefile));
        }
        startActivityForResult(intent, REQUEST_CODE_TAKE_PICETURE);
    }

    /**
     * The chosen image's content Uri comes back in onActivityResult under REQUEST_CODE_PICK_PHOTO.
     */
    private void takeForPhoto() {
        Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        startActivityForResult(intent, REQUEST_CODE_PICK_PHOTO);
    }

    /**
     * A null answer tells the page that nothing was chosen. With no pending request this does
     * nothing, so repeated calls are harmless.
     */
    private void cancelFilePathCallback() {
        if (mFilePathCallback != null) {
            mFilePathCallback.onReceiveValue(null);
            mFilePathCallback = null;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Other request codes do nothing and leave any pending callback set.
        switch (requestCode) {

            case REQUEST_CODE_PICK_PHOTO:// 选择照片
                takePhotoResult(resultCode, data);
                break;
            case REQUEST_CODE_TAKE_PICETURE:// 拍照
                takePictureResult(resultCode);
                break;

        }
    }

    private void takePictureResult(int resultCode) {

        if (mFilePathCallback != null) {
            if (resultCode == Activity.RESULT_OK) {
                File file = picturefile;
                Uri uri = Uri.fromFile(file);
                // Above API 18 the Uri goes as a one-element array; older versions get the single
                // Uri.
                if (Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN_MR2) {
                    mFilePathCallback.onReceiveValue(new Uri[]{uri});
                } else {
                    mFilePathCallback.onReceiveValue(uri);
                }
            } else {
                mFilePathCallback.onReceiveValue(null);
            }
            mFilePathCallback = null;
        }
    }

    private void takePhotoResult(int resultCode, Intent data) {
        if (mFilePathCallback != null) {
            // A null Intent, a result other than RESULT_OK, or a null getData() each answer the
            // chooser with null.
            Uri result = data == null || resultCode != Activity.RESULT_OK ? null : data.getData();
            if (result != null) {
                if (Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN_MR2) {
                    mFilePathCallback.onReceiveValue(new Uri[]{result});
                } else {
                    mFilePathCallback.onReceiveValue(new Uri[]{result});
                }
            } else {
                mFilePathCallback.onReceiveValue(null);
            }
            // Clearing the callback means it is never answered twice and lets the next file
            // request store a new one.
            mFilePathCallback = null;
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.imbtn_back:
                // Without 102 the caller sees the default RESULT_CANCELED.
                if (tomain == 102) {
                    setResult(102);
                }
                finish();
                break;
            default:
                break;
        }
    }

    @Override
    protected void onDestroy() {
        // Any chooser still pending is answered with null before teardown, so the page is not left
        // waiting.
        cancelFilePathCallback();
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back first steps through the page history and closes only when there is none, reporting
        // 102 under the same rule as the back button. Back is consumed; every other key returns
        // false without calling super.
        if (KeyEvent.KEYCODE_BACK == keyCode) {
            if (wbNews.canGoBack()) {
                wbNews.goBack();
            } else {
                if (tomain == 102) {
                    setResult(102);
                }
                finish();
            }
            return true;
        }
        return false;

    }
}
