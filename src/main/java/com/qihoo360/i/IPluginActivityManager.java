/*
 * Declares what a plugin framework calls to tie plugin activities and services to host lifecycles.
 * It maps dynamic class names to plugins, creates activity contexts, hooks activity and service
 * create, restore and destroy, starts activities in a given process, and returns plugin
 * information as a JSON array.
 */
package com.qihoo360.i;

import android.app.Activity;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import org.json.JSONArray;

/**
 * Propose: 实现Activity的对应生命周期
 */
public interface IPluginActivityManager {
    public String getPluginByDynamicClass(String clazzName);

    public boolean isDynamicClass(String pluginName, String clazzName);

    public boolean registerDynamicClass(String pluginName, String dynamicClass,
                                        String autoGenClass, String autoGenClassBase);

    public boolean registerDynamicClass(String pluginName, String dynamicClass,
                                        String autoGenClass, Class<?> autoGenClassBase);

    public Context createActivityContext(Activity activity, Context context);

    public void handleActivityCreate(Activity runningActivity, Bundle savedInstanceState);

    /**
     * Takes the new activity before its create handling, while handleActivityCreate takes the
     * activity already running.
     */
    public void handleActivityCreateBefore(Activity newActivity, Bundle savedInstanceState);

    public void handleRestoreInstanceState(Activity runningActivity, Bundle savedInstanceState);

    public void handleActivityDestroy(Activity runningActivity);

    public boolean startActivity(Context context, Intent it, String pluginName,
                                 String targetClassName, int process, boolean standalone);

    public boolean startActivity(Activity pluginActivity, Intent it);

    public void handleServiceCreate(Service service);

    public void handleServiceDestroy(Service service);

    public JSONArray fetchPlugins(String value);
}
