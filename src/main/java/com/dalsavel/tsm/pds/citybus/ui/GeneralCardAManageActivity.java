/*
 * Collects an applicant's name, ID number, mailing address and mobile number plus two photos,
 * validates them, and sends them to a presenter as request "2001". Tapping either photo label
 * marks which slot is pending and opens a popup. The popup's buttons configure compression, then
 * launch the camera or gallery. takeSuccess uses the pending flag to fill that slot with a Base64
 * string and a circular preview, then marks the slot as filled. Commit succeeds only when checkMsg
 * passes, which needs both slots filled. The presenter's reply comes back through
 * receiveMsgPresenter.
 */
package com.dalsavel.tsm.pds.citybus.ui;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.dalsavel.tsm.pds.citybus.R;
import com.dalsavel.tsm.pds.citybus.adapter.TakePhotoActivity;
import com.dalsavel.tsm.pds.citybus.frame.BasePresenter;
import com.dalsavel.tsm.pds.citybus.frame.PresenterManager;
import com.dalsavel.tsm.pds.citybus.presenter.LocalServicePresenter;
import com.dalsavel.tsm.pds.citybus.utils.CircleTransform;
import com.dalsavel.tsm.pds.citybus.utils.DialogUtils;
import com.dalsavel.tsm.pds.citybus.utils.RegularUtils;
import com.dalsavel.tsm.pds.citybus.widget.CustomPopupWindow;
import com.jph.takephoto.app.TakePhoto;
import com.jph.takephoto.compress.CompressConfig;
import com.jph.takephoto.model.CropOptions;
import com.jph.takephoto.model.TImage;
import com.jph.takephoto.model.TResult;
import com.jph.takephoto.model.TakePhotoOptions;
import com.jph.takephoto.uitl.TUtils;

import java.io.File;

public class GeneralCardAManageActivity extends TakePhotoActivity implements View.OnClickListener, CustomPopupWindow.OnItemClickListener {
    private LinearLayout mIvback;
    /**
     * Filled from the trimmed inputs by checkMsg and read by the commit branch, so they only hold
     * current values right after checkMsg has run.
     */
    private String name, iDnum, location, tel;
    private TextView mPicId, mPicss;
    private ImageView mIvpicId, mIvpicss;
    /**
     * Mark which photo slot the next takeSuccess result belongs to; onClick sets at most one of
     * them and takeSuccess clears it.
     */
    private boolean isOne = false;
    private boolean isTwo = false;
    /**
     * Set once a photo for that slot has been taken or picked; nothing shown resets them, and
     * checkMsg requires both to be true.
     */
    private boolean haspic1 = false;
    private boolean haspic2 = false;
    /**
     * Base64 text of the compressed images, sent to the presenter as pic1 and pic2.
     */
    private String picIdnum, picss;
    private EditText mName, mEtidNumber, mEtlocation, mEttel;
    private RadioButton mRbman;
    private Button mBommit;
    private CustomPopupWindow mCustomPopupWindow;
    /**
     * Output location for camera capture; a new timestamped file is assigned on every popup button
     * press.
     */
    private Uri mImageUri;

    private TakePhoto takePhoto;
    private BasePresenter mBasePresenter;
    /**
     * Runs the delayed navigation after a successful reply; its callbacks are cleared in
     * onDestroy.
     */
    private final Handler handler = new Handler();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_general_card_a_manage);
        initUI();
        // Requests go out through sendSyncMsgPresenter and replies arrive in receiveMsgPresenter.
        mBasePresenter = PresenterManager.getPresenter(GeneralCardAManageActivity.this, LocalServicePresenter.class);
    }

    @Override
    public void onDestroy() {
        // Drops the pending 3000 ms navigation so MainActivity is not started after this screen is
        // destroyed.
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    @Override
    protected int getStatusColors() {
        return R.color.transparent;
    }

    private void initUI() {
        mIvback = (LinearLayout) findViewById(R.id.iv_back);
        mIvback.setOnClickListener(this);
        mPicId = (TextView) findViewById(R.id.tv_picId);
        mPicss = (TextView) findViewById(R.id.tv_picss);
        mIvpicId = (ImageView) findViewById(R.id.iv_picId);
        mIvpicss = (ImageView) findViewById(R.id.iv_picss);
        mName = (EditText) findViewById(R.id.et_name);
        mRbman = (RadioButton) findViewById(R.id.rb_man);
        // The male option starts checked.
        mRbman.setChecked(true);
        mEtidNumber = (EditText) findViewById(R.id.et_idNumber);
        mEtlocation = (EditText) findViewById(R.id.et_location);
        mEttel = (EditText) findViewById(R.id.et_tel);
        mPicId.setOnClickListener(this);
        mPicss.setOnClickListener(this);
        mBommit = (Button) findViewById(R.id.bt_commit);
        mBommit.setOnClickListener(this);

    }

    @Override
    public void receiveMsgPresenter(Message msg) {
        Bundle bundle = msg.getData();
        // The reply code under "presenter to ui" selects the branch; only "2001", the same code
        // the commit sends, is handled and any other code does nothing.
        String flag = bundle.getString("presenter to ui");
        switch (flag) {
            case "2001":
                String mRespStatus = bundle.getString("respStatus");
                String mRespMsg = bundle.getString("respMsg");
                // Status "0" shows a success dialog and opens MainActivity after 3000 ms; any
                // other status shows respMsg as a toast and opens MainActivity at once.
                if (mRespStatus.equals("0")) {
                    DialogUtils.ShowToastDialog("办卡成功", "审核通过后,卡片7个工作日内\n为您寄出,请注意查收");
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            Intent intent = new Intent(GeneralCardAManageActivity.this, MainActivity.class);
                            startActivity(intent);
                        }
                    }, 3000);
                } else {
                    Toast.makeText(this, mRespMsg, Toast.LENGTH_SHORT).show();
                    Intent intent = new Intent(this, MainActivity.class);
                    startActivity(intent);
                }
                break;

        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                finish();
                break;
            case R.id.bt_commit:
                // checkMsg must run first because it also stores the trimmed field values that the
                // bundle below reads.
                if (checkMsg()) {
                    Message message = getSendMessage("ui to presenter", "2001");
                    Bundle bundle = message.getData();
                    bundle.putString("pName", name);
                    bundle.putString("pNo", iDnum);
                    bundle.putString("pAddress", location);
                    bundle.putString("pMobile", tel);
                    bundle.putString("pic1", picIdnum);
                    bundle.putString("pic2", picss);
                    mBasePresenter.sendSyncMsgPresenter(message);
                }
                break;
            case R.id.tv_picId:
                // Setting one flag and clearing the other makes sure a later takeSuccess fills
                // only the photo slot that was tapped.
                isOne = true;
                isTwo = false;
                showPopWindow();
                break;
            case R.id.tv_picss:
                isTwo = true;
                isOne = false;
                showPopWindow();
                break;
        }
    }

    /**
     * Checks run in order and stop at the first failure, which shows one toast. For example, an
     * empty name with a bad phone number reports only the empty name. Emptiness is checked before
     * format, and the photo check comes last.
     */
    private boolean checkMsg() {
        boolean result = false;
        name = mName.getText().toString().trim();
        iDnum = mEtidNumber.getText().toString().trim();
        location = mEtlocation.getText().toString().trim();
        tel = mEttel.getText().toString().trim();
        if (TextUtils.isEmpty(name)) {
            Toast.makeText(this, "姓名不能为空", Toast.LENGTH_SHORT).show();
        } else if (TextUtils.isEmpty(iDnum)) {
            Toast.makeText(this, "身份证号不能为空", Toast.LENGTH_SHORT).show();
        } else if (TextUtils.isEmpty(location)) {
            Toast.makeText(this, "邮寄地址不能为空", Toast.LENGTH_SHORT).show();
        } else if (TextUtils.isEmpty(tel)) {
            Toast.makeText(this, "手机号不能为空", Toast.LENGTH_SHORT).show();
        } else if (!RegularUtils.isChinese(name)) {
            Toast.makeText(this, "姓名必须是中文", Toast.LENGTH_SHORT).show();
        } else if (!RegularUtils.isIDnum(iDnum)) {
            Toast.makeText(this, "请输入正确的身份证号", Toast.LENGTH_SHORT).show();
        } else if (!RegularUtils.isMobileNO(tel)) {
            Toast.makeText(this, "请输入正确的手机号", Toast.LENGTH_SHORT).show();
        } else if (!haspic1 || !haspic2) {
            Toast.makeText(this, "请选择图片", Toast.LENGTH_SHORT).show();
        } else {
            result = true;
        }
        return result;
    }

    /**
     * 弹出选择图片来源的popWindow
     */
    private void showPopWindow() {
        // A new popup is built on every tap, and the field keeps the latest one so setOnItemClick
        // dismisses the window that is showing.
        mCustomPopupWindow = new CustomPopupWindow(this);
        mCustomPopupWindow.setOnItemClickListener(this);
        // Anchored to the root view R.id.main at the bottom centre of the screen.
        View parent = findViewById(R.id.main);
        mCustomPopupWindow.showAtLocation(parent, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
    }

    /**
     * 配置 TakePhoto Option
     *
     * @param takePhoto
     */
    private void configTakePhotoOption(TakePhoto takePhoto) {
        // A builder with no settings, so the library's default options are applied.
        TakePhotoOptions.Builder builder = new TakePhotoOptions.Builder();
        takePhoto.setTakePhotoOptions(builder.create());

    }

    /**
     * 设置压缩属性
     *
     * @param takePhoto
     */
    private void configCompress(TakePhoto takePhoto) {
        takePhoto.onEnableCompress(null, false);
        int maxSize = 100 * 1024;
        int width = 500;
        int height = 500;
        boolean showProgressBar = true;
        boolean enableRawFile = true;
        CompressConfig config;
        // The size limit is 100 × 1024 = 102400 bytes, and the pixel limit is the larger of width
        // and height, here 500. enableReserveRaw(true) asks the library to keep the uncompressed
        // file too.
        config = new CompressConfig.Builder().setMaxSize(maxSize).setMaxPixel(width >= height ? width : height).enableReserveRaw(enableRawFile).create();
        takePhoto.onEnableCompress(config, showProgressBar);
    }

    private CropOptions getCropOptions() {
        // Sets a crop aspect ratio of 358:441, width to height.
        int height = 441;
        int width = 358;
        CropOptions.Builder builder = new CropOptions.Builder();
        builder.setAspectX(width).setAspectY(height);
        builder.setWithOwnCrop(false);
        return builder.create();
    }

    @Override
    public void takeCancel() {
        super.takeCancel();
    }

    @Override
    public void takeFail(TResult result, String msg) {
        super.takeFail(result, msg);
    }

    /**
     * 选图或拍照成功后，将压缩后的图片转成Base64保存，并显示压缩后的图片
     */
    @Override
    public void takeSuccess(TResult result) {
        super.takeSuccess(result);
        // A single image result is read; its compressed path feeds both the Base64 text and the
        // preview.
        TImage image = result.getImage();
        // The Base64 sent to the server comes from the compressed copy, and the preview loads the
        // compressed copy through Glide with a circle transform.
        if (isOne) {
            Bitmap bitmap = BitmapFactory.decodeFile(image.getCompressPath());
            picIdnum = TUtils.Bitmap2StrByBase64(bitmap);
            mIvpicId.setVisibility(View.VISIBLE);
            RequestOptions options = new RequestOptions();
            options.transform(new CircleTransform(this));
            Glide.with(this).load(new File(image.getCompressPath())).apply(options).into(mIvpicId);
            // Clearing the flag stops a later result from overwriting this slot unless its label
            // is tapped again; haspic1 lets checkMsg pass the photo check.
            isOne = false;
            haspic1 = true;
        } else if (isTwo) {
            Bitmap bitmap = BitmapFactory.decodeFile(image.getCompressPath());
            picss = TUtils.Bitmap2StrByBase64(bitmap);
            mIvpicss.setVisibility(View.VISIBLE);
            RequestOptions options = new RequestOptions();
            options.transform(new CircleTransform(this));
            Glide.with(this).load(new File(image.getCompressPath())).apply(options).into(mIvpicss);
            // Same as the first slot: clear the pending flag and mark the second photo as present.
            isTwo = false;
            haspic2 = true;
        }


    }

    @Override
    public void setOnItemClick(View v) {
        TakePhoto takePhoto = getTakePhoto();
        // Named by the current time in milliseconds under a citydata folder on external storage,
        // so each button press gets a new file name.
        File file = new File(Environment.getExternalStorageDirectory(), "/citydata/" + System.currentTimeMillis() + ".jpg");
        // Creates the folder on first use so the camera has somewhere to write.
        if (!file.getParentFile().exists()) {
            file.getParentFile().mkdirs();
        }
        mImageUri = Uri.fromFile(file);
        //压缩配置
        configCompress(takePhoto);
        //TakePhoto配置
        configTakePhotoOption(takePhoto);
        // Compression and options are applied before the camera or gallery is launched. Cancel
        // only closes the popup, leaving isOne or isTwo set.
        switch (v.getId()) {
            case R.id.id_btn_take_photo:
                // The camera writes its picture to mImageUri; the gallery branch does not use that
                // file.
                takePhoto.onPickFromCapture(mImageUri);
                mCustomPopupWindow.dismiss();
                break;
            case R.id.id_btn_select:
                takePhoto.onPickFromGallery();
                mCustomPopupWindow.dismiss();
                break;
            case R.id.id_btn_cancelo:
                mCustomPopupWindow.dismiss();
                break;
        }
    }
}
