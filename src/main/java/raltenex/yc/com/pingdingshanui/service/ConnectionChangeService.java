/*
 * Runs as a service that, once a minute, resubmits write-card orders whose upflag is "1" to the
 * backend for confirmation. The task and timer are static, so they outlive a single service
 * instance. A start schedules only when no task exists, and onDestroy clears the task so the next
 * start can schedule it again. For each pending order, the task builds a message head, a content
 * object and a signature, then posts the message as JSON. On a "00" reply it stores the order with
 * upflag "2", which takes it out of later queries.
 */
package raltenex.yc.com.pingdingshanui.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

import raltenex.yc.com.pingdingshanui.crypto.HttpPoster;
import raltenex.yc.com.pingdingshanui.crypto.KeyProvider;
import raltenex.yc.com.pingdingshanui.crypto.RsaCipher;
import raltenex.yc.com.pingdingshanui.crypto.Sha1Hasher;
import raltenex.yc.com.pingdingshanui.database.OrderDao;
import raltenex.yc.com.pingdingshanui.database.OrderInfo;
import raltenex.yc.com.pingdingshanui.gsonbean.GetWriteConfirmBean;
import raltenex.yc.com.pingdingshanui.gsonbean.XieKaQueRenBean;

/*
定时向后台提交未确认的写卡订单
 */
public class ConnectionChangeService extends Service {


	/**
	 * A null value means nothing is scheduled. onStartCommand and onDestroy use this as the flag
	 * that stops duplicate schedules.
	 */
	private static TimerTask gprsUpTask;
	private static Timer gprsUpTimer = new Timer();

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		Log.e("YC","开启请求写卡确认数据库");
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		//每分钟查询一次

			if(gprsUpTask != null){
				// A repeated start leaves the running schedule untouched.
				Log.e("YC","task已经在使用");
			}else{
				gprsUpTask = new TimerTask() {
					@Override
					public void run() {
						Log.e("YC","后台进行一次数据库查询处理");
						//进行一次可写数据查询,如无查询到,则不进行上传服务
						OrderDao orderDao = new OrderDao(ConnectionChangeService.this);
						// Orders with upflag "1" are still unconfirmed. Once they are confirmed
						// they are rewritten with "2".
						ArrayList<OrderInfo> orderInfos = orderDao.getOrdersByUpflag("1");//需要上传的订单
						if(orderInfos ==null||orderInfos.size()==0){
						}else{
                            // POST提交
                            //上传操作
                            for(OrderInfo orderInfo : orderInfos){
                                Log.e("YC","数据库后台未确认订单流水号:"+orderInfo.getOrderseq());
                                XieKaQueRenBean xieKaQueRenBean = new XieKaQueRenBean();
                                XieKaQueRenBean.ContentBean contentBean = new XieKaQueRenBean.ContentBean();
                                XieKaQueRenBean.MsgHeadBean msgHeadBean = new XieKaQueRenBean.MsgHeadBean();
                                XieKaQueRenBean.SignDataBean signDataBean = new XieKaQueRenBean.SignDataBean();
                                msgHeadBean.setVersionId("01");
                                msgHeadBean.setIMEI(orderInfo.getImei());
                                msgHeadBean.setMsgType("795000018090");
                                msgHeadBean.setReceiverId("00000000000");
                                msgHeadBean.setReserve("");
                                msgHeadBean.setSessionId(orderInfo.getSessionid());
                                msgHeadBean.setSendDate(orderInfo.getUpday());
                                msgHeadBean.setSenderId("03795250");
                                msgHeadBean.setSendTime(orderInfo.getUptime());
                                msgHeadBean.setTerminalType("01");
                                xieKaQueRenBean.setMsgHead(msgHeadBean);


                                contentBean.setTAC(orderInfo.getTac());
                                contentBean.setStatus("2");
                                contentBean.setOrderSeq(orderInfo.getOrderseq());
                                xieKaQueRenBean.setContent(contentBean);


                                Gson gson = new Gson();
                                // Only the content object, wrapped as {"content":...}, is signed.
                                // The message head is not part of the signed text.
                                String map = "{"+"\"content\":"+gson.toJson(contentBean)+"}";
                                Log.e("YC","CONTENT="+map);
                                // The JSON is turned into bytes with the platform default charset
                                // and hex-encoded. That hex text is what gets hashed.
                                String str = bytesToHex(map.getBytes());
                                // Signing takes the SHA-1 hex digest of the hex string and passes
                                // it to RsaCipher with KeyProvider's key.
                                signDataBean.setSignCipher(RsaCipher.encryptText(Sha1Hasher.sha1Hex(str), KeyProvider.getKey()));
                                xieKaQueRenBean.setSignData(signDataBean);

                                String xieKaQueRenUrl = "http://203.0.113.10:9067/mobile/Kfop.do?";
                                Gson gson1 = new Gson();
                                String s = gson1.toJson(xieKaQueRenBean);
                                // A null or empty reply leaves the order at "1", so the next run
                                // one minute later sends it again.
                                String getinfo = HttpPoster.post(xieKaQueRenUrl,s);
                                if(getinfo==null||getinfo.equals("")){
                                }else{
                                    Log.e("YC","服务后台处理订单返回getinfo="+getinfo);
                                    Gson gson2 = new Gson();
                                    try {
                                        // Parse failures and missing fields are swallowed by the
                                        // catch. In that case the order keeps upflag "1" and is
                                        // retried.
                                        GetWriteConfirmBean getWriteConfirmBean = gson2.fromJson(getinfo,GetWriteConfirmBean.class);
                                        if(getWriteConfirmBean.getContent().getRetCode().equals("00")){
                                            // Every field is written back unchanged except upflag,
                                            // which goes to "2".
                                            orderDao.updateOrder(orderInfo.getOrderseq(),orderInfo.getImei(),orderInfo.getSessionid(),orderInfo.getTac(),"2",orderInfo.getUptime(),orderInfo.getUpday(),orderInfo.getAmount());
                                            Log.e("YC","订单已经确认ֵ="+getinfo);
                                        }
                                    } catch (Exception e) {
                                    }
                                }
                            }
						}
					}
				};
				// The task runs immediately, then every 60,000 ms.
				gprsUpTimer.schedule(gprsUpTask,0,1000*60);
			}
		return super.onStartCommand(intent, flags, startId);
	}

	@Override
	public void onDestroy() {
		Log.e("YC","服务被销毁");
		if(gprsUpTask != null){
			gprsUpTask.cancel();
			gprsUpTask = null;
			// Purge drops the cancelled task from the timer queue. The timer itself is kept, so a
			// later start can schedule on it again.
			gprsUpTimer.purge();
		}
		super.onDestroy();
	}

	/**
	 * Each byte is masked with 255 to an unsigned value from 0 to 255 and printed as two lowercase
	 * hex digits. For example, -1 becomes 255, which is "ff", and 10 gives "a", padded to "0a". A
	 * null or empty array returns null, not "".
	 */
	public static String bytesToHex(byte[] bytes) {
		StringBuilder builder = new StringBuilder("");
		if (bytes != null && bytes.length > 0) {
			for (int i = 0; i < bytes.length; i++) {
				int v = bytes[i] & 255;
				String hv = Integer.toHexString(v);
				if (hv.length() < 2) {
					builder.append(0);
				}
				builder.append(hv);
			}
			return builder.toString();
		}
		return null;
	}
}
