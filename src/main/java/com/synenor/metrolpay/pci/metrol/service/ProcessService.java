/*
 * Acts as a companion to JDService: each start launches JDService if it is not running. On destroy
 * and on low memory it broadcasts its own processAction, and on destroy it also sends
 * ServiceAction with status 1.
 */
package com.synenor.metrolpay.pci.metrol.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.synenor.metrolpay.pci.metrol.Utils.Utils;

public class ProcessService extends Service {

	public static final String processAction = "com.synenor.process";
    @Override
    public IBinder onBind(Intent arg0) {
        return null;
    }
    @Override
    public void onCreate() {
        super.onCreate();
    } 
    @Override
    public void onStart(Intent intent, int startId) {

        // The running check is done on every start, so each start command can revive JDService.
        boolean isRunning = Utils.isServiceRunning(this,JDService.class.getName());
        if(!isRunning)
        {
            startService(new Intent(ProcessService.this,JDService.class));
        }
        super.onStart(intent, startId);
        Utils.print("ProcessServicess start--");
    }
    @Override
    public void onDestroy() {
        Intent in = new Intent(processAction);
        sendBroadcast(in);
        // This intent carries no actiontype, so JDService's receiver treats it as 1, refreshes the
        // card list and restarts this service if it is not running.
        Intent service = new Intent(JDService.ServiceAction);
        service.putExtra("status", 1);
        sendBroadcast(service);
        super.onDestroy();
    }
    @Override
    public void onLowMemory() {
        Intent in = new Intent(processAction);
        sendBroadcast(in);
        super.onLowMemory();
    }

}
