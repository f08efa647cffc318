/*
 * Started service that, on each start, uploads the current day's log folder from external storage
 * to an FTP server. The upload runs on a new thread, so onStart returns at once. Nothing binds to
 * it.
 */
package com.dalsavel.tsm.pds.citybus.utils;

import android.app.Service;
import android.content.Intent;
import android.os.Environment;
import android.os.IBinder;

import java.util.Calendar;

public class ZLogService extends Service {
    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onStart(Intent intent, int startId) {
        super.onStart(intent, startId);
        uploadfile();
    }

    public void uploadfile(){
        new Thread(new Runnable() {
            @Override
            public void run() {
                Calendar calendar = Calendar.getInstance();
                Ftp ftp = new Ftp("ftp.logs.example:2022", 21, "FTP_USER", "FTP_PASSWORD");
                ftp.ftpLogin();
                ZLog.d("--uploadDirectory-start");
                // The folder name is month-day without padding. Calendar.MONTH counts from 0, so 5
                // March gives /TsmLogs/3-5, which is uploaded to the server root.
                ftp.uploadDirectory(Environment.getExternalStorageDirectory()+ "/TsmLogs/" + (calendar.get(Calendar.MONTH) + 1) + "-" + calendar.get(Calendar.DAY_OF_MONTH), "/");
                ZLog.d("--uploadDirectory-over");
                ftp.ftpLogOut();
            }
        }).start();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }
}
