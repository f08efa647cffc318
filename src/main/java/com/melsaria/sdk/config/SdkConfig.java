/*
 * Process-wide singleton that holds the login and channel values handed to the loan plugin at
 * launch, plus the environment setting that picks the config URL. Its public fields are read and
 * written directly without locking, and only getInstance is synchronized. The environment defaults
 * to "prd", and only "stg" counts as staging.
 */
package com.melsaria.sdk.config;

import android.text.TextUtils;

public class SdkConfig {
    private static final String TAG = SdkConfig.class.getSimpleName();

    public String mobileNo;  //登陆手机号
    public String channelName = null; //渠道名
    public String channelId; //渠道编号
    public String amapKey = null; //高德地图KEY
    public String qdasKey = null; //qdas的appKey
    public String idCardNo; //身份证号
    public String source; //来源

    public String switchState = "on"; //总开关

    private static SdkConfig instance = null;
    private String env = "prd";
    private boolean testMode = false;

    private SdkConfig() {
    }

    /**
     * Created lazily under the class lock, so concurrent first calls receive the same object.
     */
    public synchronized static SdkConfig getInstance() {
        if (instance == null) {
            instance = new SdkConfig();
        }
        return instance;
    }

    /**
     * 根据环境得到配置文件的url
     */
    public String getConfigUrl() {
        // Staging selects the test address; every other environment value selects the CDN address.
        return isStaging() ? "http://203.0.113.30/static/testpackage/json/sdkloan_config.json" : "https://cdn.sdkhost.example/json/sdkloan_config.json";
    }

    /**
     * 获取当前运行环境
     *
     * @return String 环境类型 
     */
    public String getEnv() {
        return env;
    }

    public void setEnv(String env) {
        // Null or empty input is ignored and the previous value is kept, so env always holds a
        // non-empty value starting from "prd".
        if (!TextUtils.isEmpty(env)) {
            this.env = env;
        }
    }

    /**
     * 如果当前环境这stg，返回true;
     *
     * @return boolean
     */
    public boolean isStaging() {
        // The comparison is case-sensitive, so "STG" is not treated as staging.
        return "stg".equals(getEnv());
    }

    public boolean isTestMode() {
        return testMode;
    }

    public void setTestMode(boolean testMode) {
        this.testMode = testMode;
    }
}
