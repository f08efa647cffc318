/*
 * Collects a feedback report made of a question type, a date and a description, with a counter
 * showing its length out of 100, and submits it to the server. Each resume resets the date to
 * today and reloads the question types that fill the picker. On submit, if a log file named after
 * the chosen date exists in the external log directory, it is first uploaded by FTP on a
 * background thread. The upload result comes back to the main thread through a Handler, which then
 * sends the report. Without the file, the report is sent at once, and success opens the result
 * screen.
 */
package com.synenor.metrolpay.pci.metrol.activity;

import android.app.ProgressDialog;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.synenor.metrolpay.R;
import com.synenor.metrolpay.pci.metrol.RequestModel.FeedbackQListReq;
import com.synenor.metrolpay.pci.metrol.RequestModel.FeedbackReq;
import com.synenor.metrolpay.pci.metrol.Utils.DateUtil;
import com.synenor.metrolpay.pci.metrol.Utils.FtpUtils;
import com.synenor.metrolpay.pci.metrol.Utils.Utils;
import com.synenor.metrolpay.pci.metrol.net.ResponseCallback;
import com.synenor.metrolpay.pci.metrol.net.RequestSender;
import com.synenor.metrolpay.pci.metrol.model.FeedbackQListResp;
import com.synenor.metrolpay.pci.metrol.model.PhoneInfo;
import com.tordano.metrol.view.bigkoo.pickerview.OptionsPickerView;
import com.tordano.metrol.view.bigkoo.pickerview.TimePickerView;
import com.tordano.metrol.view.bigkoo.pickerview.listener.CustomListener;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * 意见反馈
 */
public class FeedbackActivity extends BaseActivity {
    /**
     * Log directory under external storage, resolved once when the class loads.
     */
    private static String storageRoot = Environment.getExternalStorageDirectory().getPath();
    private static String logDir = storageRoot + "/gz/sys/";

    TextView typeView;
    TextView dateView;
    TextView numberView;
    EditText detailInput;

    String date;
    ProgressDialog progressDialog;

    /**
     * Index into both questionTypes and typeOptions, which are filled in the same order. It starts
     * at 3 and becomes the last index once the types load.
     */
    int selectedType;
    List<String> typeOptions;
    OptionsPickerView typePicker;
    /**
     * Server question types. It stays null until a list request succeeds, which submitFeedback
     * checks before using selectedType.
     */
    List<FeedbackQListResp.IQuestionTypeListBean> questionTypes;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_feedback);
    }

    /**
     * Created with the activity on the main thread, so handleMessage runs there and may dismiss
     * the dialog and show toasts. A what of 0 means the upload step ended and the report is sent;
     * any other value ends with a failure toast.
     */
    Handler resultHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 0) {
                progressDialog.dismiss();
                submitFeedback();
            } else {
                progressDialog.dismiss();
                Toast.makeText(FeedbackActivity.this, "提交失败", Toast.LENGTH_SHORT).show();
            }
        }
    };

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, so coming back to this screen resets the date to today and the
        // type to its default.
        loadQuestionTypes();
    }

    private void loadQuestionTypes() {
        date = DateUtil.getCurrDate("yyyy-MM-dd");
        // Placeholder index until the list arrives; the success callback replaces it.
        selectedType = 3;

        typeView = (TextView) findViewById(R.id.tv_option);
        dateView = (TextView) findViewById(R.id.tv_time);
        dateView.setText(date);
        numberView = (TextView) findViewById(R.id.tv_number);
        detailInput = (EditText) findViewById(R.id.et_detail);
        detailInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Shows the current length against 100; for example, 42 characters reads 42/100.
                numberView.setText(String.format("%s/100", editable.length()));
            }
        });
        // A new empty list on each load, filled only in the callback. A picker opened before the
        // response arrives therefore shows no options.
        typeOptions = new ArrayList<>();
        FeedbackQListReq req = new FeedbackQListReq();
        req.tranCode = "pay_action_000059";
        req.customerId = getCustomerId();
        RequestSender.post(req.getJsonParams(), this, true, new ResponseCallback() {
            @Override
            public void onSuccess(String result) {
                FeedbackQListResp resp = new Gson().fromJson(result, FeedbackQListResp.class);
                questionTypes = resp.getIQuestionTypeList();
                // Defaults to the last type, so four types give selectedType 3. An empty list
                // gives -1, which submitFeedback stops before it is used.
                selectedType = questionTypes.size() - 1;
                for (FeedbackQListResp.IQuestionTypeListBean type : questionTypes) {
                    typeOptions.add(type.getAprShowmsg());
                }
            }

            @Override
            public void onFailure(String msg) {
                showToast(msg);
            }
        });
    }

    /**
     * Builds a new picker on each call from the current typeOptions. The chosen position becomes
     * selectedType, so the shown label and the submitted type refer to the same entry.
     */
    public void chooseType(View view) {
        typePicker = new OptionsPickerView.Builder(this, new OptionsPickerView.OnOptionsSelectListener() {
            @Override
            public void onOptionsSelect(int options1, int option2, int options3, View v) {
                String option = typeOptions.get(options1);
                typeView.setText(option);
                selectedType = options1;
            }
        }).setLayoutRes(R.layout.pickerview_custom_options, new CustomListener() {
            @Override
            public void customLayout(View v) {
                final TextView finishView = (TextView) v.findViewById(R.id.tv_finish);
                TextView add = (TextView) v.findViewById(R.id.tv_add);
                finishView.setText("问题类型");
                add.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The custom confirm view must call returnData itself to fire
                        // onOptionsSelect before the dialog closes.
                        typePicker.returnData();
                        typePicker.dismiss();
                    }
                });
            }
        }).isDialog(true).build();
        typePicker.setPicker(typeOptions);
        typePicker.show();
    }

    /**
     * Picks year, month and day only, limited to the range from the fixed start to today and
     * opened on today. A pick overwrites date in the yyyy-MM-dd format.
     */
    public void chooseDate(View view) {
        //时间选择器
        Calendar selectedDate = Calendar.getInstance();
        Calendar startDate = Calendar.getInstance();
        startDate.set(2016, 11, 28);//起始日期 2016年12月28日
        Calendar endDate = Calendar.getInstance();
        TimePickerView pvTime = new TimePickerView.Builder(this, new TimePickerView.OnTimeSelectListener() {
            @Override
            public void onTimeSelect(Date date, View v) {//选中事件回调
                FeedbackActivity.this.date = DateUtil.dateToString(date, "yyyy-MM-dd");
                dateView.setText(FeedbackActivity.this.date);
            }
        }).setType(new boolean[]{true, true, true, false, false, false})
                .setLabel("", "", "", "", "", "")
                .isCenterLabel(false)
                .setDividerColor(Color.DKGRAY)
                .setContentSize(21)
                .setDate(selectedDate)
                .setRangDate(startDate, endDate)
                .setBackgroundId(0xFFFFFF) //设置外部遮罩颜色
                .setDecorView(null)
                .build();
        pvTime.show();
    }

    /**
     * The log file name is the chosen date without hyphens plus ".init.cache.sys". The description
     * is checked here and again in submitFeedback.
     */
    public void submit(View view) {
        if (TextUtils.isEmpty(detailInput.getText().toString())) {
            showToast("问题描述不能为空");
        } else {
            uploadLogThenSubmit(date.replace("-", "") + ".init.cache.sys");
        }
    }

    /**
     * The FTP work runs on a new thread because Android forbids network calls on the main thread.
     * The thread only posts to resultHandler, which does all the UI work.
     */
    private void uploadLogThenSubmit(final String fileName) {
        final String filePath = logDir + fileName;
        final File logFile = new File(filePath);
        if (!logFile.exists()) {
            submitFeedback();
        } else {
            progressDialog = ProgressDialog.show(FeedbackActivity.this, null, "正在提交，请等待...");
            new Thread() {
                @Override
                public void run() {
                    super.run();
                    FtpUtils ftp = FtpUtils.getInstance();
                    boolean initResult = ftp.initFTPSetting("203.0.113.10", 50021, "FTP_USER", "FTP_PASSWORD");
                    if (initResult) {
                        // Message 0 follows the upload call; only a failed FTP setup sends 1.
                        ftp.uploadLog(filePath, fileName, getCustomerId());
                        resultHandler.sendEmptyMessage(0);
                    } else {
                        resultHandler.sendEmptyMessage(1);
                        System.out.println("init failed");
                    }
                }
            }.start();
        }
    }

    /**
     * The guard is needed because selectedType indexes questionTypes, which is null or empty until
     * the type list loads.
     */
    private void submitFeedback() {
        if (questionTypes == null || questionTypes.size() == 0) {
            showToast("问题列表为空");
            return;
        }
        String description = detailInput.getText().toString();
        if (TextUtils.isEmpty(description)) {
            showToast("问题描述不能为空");
        } else {
            PhoneInfo phoneInfo = Utils.getPhoneInfo(this);
            FeedbackReq req = new FeedbackReq();
            req.tranCode = "pay_action_000058";
            req.customerId = getCustomerId();
            req.questionTime = date.replace("-", "");
            // Uses the same yyyyMMdd date and file name as the upload, placed under the customer
            // id folder.
            req.logPath = "ftp://203.0.113.10:50021/" + getCustomerId() + "/log/" + date.replace("-", "") + ".init.cache.sys";
            req.questionOrigin = "24";
            req.appName = phoneInfo.CC_MODEL;
            // Sends the type's value from the server list, not its display text.
            req.questionType = questionTypes.get(selectedType).getAprValue();
            req.questionDes = description;
            RequestSender.post(req.getJsonParams(), this, true, new ResponseCallback() {
                @Override
                public void onSuccess(String result) {
                    navigateTo(FeedbackResultActivity.class, null);
                }

                @Override
                public void onFailure(String msg) {
                    showToast(msg);
                }
            });
        }
    }
}
