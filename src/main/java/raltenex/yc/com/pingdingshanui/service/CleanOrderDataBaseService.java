/*
 * Runs as a service that, on each start, replaces any earlier cleanup task with one that runs
 * right away and then hourly. Each run loads every order and deletes those whose upday falls on or
 * before the date three days back.
 */
package raltenex.yc.com.pingdingshanui.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;

import raltenex.yc.com.pingdingshanui.database.OrderDao;
import raltenex.yc.com.pingdingshanui.database.OrderInfo;

/*
清理历史订单数据库记录服务,清理3天前的记录
 */
public class CleanOrderDataBaseService extends Service {


	TimerTask cleanTask;
	Timer timer = new Timer();
	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		//每小时清理一次
		if(cleanTask != null){
			// Cancelling the previous task keeps repeated starts from stacking several hourly
			// cleanups on the shared timer.
			cleanTask.cancel();
		}
		cleanTask = new TimerTask() {
			@Override
			public void run() {
					OrderDao orderDao = new OrderDao(CleanOrderDataBaseService.this);
					ArrayList<OrderInfo> orderInfos = orderDao.getAllOrders();
					if(orderInfos !=null&&orderInfos.size()>0){
						for(OrderInfo orderInfo : orderInfos){
							// Both sides are yyyyMMdd strings, so comparing them as integers
							// matches calendar order. A non-numeric upday throws
							// NumberFormatException inside the timer thread.
							if(Integer.parseInt(orderInfo.getUpday()) <= Integer.parseInt(getDaysAgoString(3))){
								orderDao.deleteOrder(orderInfo.getOrderseq());
							}
						}
					}
			}
		};
		// The task first runs with no delay, then every 1000*60*60 = 3,600,000 ms, which is one
		// hour.
		timer.schedule(cleanTask,0,1000*60*60);
		return super.onStartCommand(intent, flags, startId);
	}

	@Override
	public void onDestroy() {
		timer.cancel();
		super.onDestroy();
	}

	/**
	 * Formats today's date minus the given number of days as yyyyMMdd, using the device's default
	 * time zone.
	 */
	private String getDaysAgoString(int days){
		Calendar calendar = Calendar.getInstance();
		calendar.add(Calendar.DAY_OF_MONTH, -days);
		SimpleDateFormat sfd = new SimpleDateFormat("yyyyMMdd");
		return sfd.format(calendar.getTime());
	}

	private String getTodayString(){
		Date date = new Date();
		SimpleDateFormat sfd = new SimpleDateFormat("yyyyMMdd");
		return sfd.format(date);
	}
}
