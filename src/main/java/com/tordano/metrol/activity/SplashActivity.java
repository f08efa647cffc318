/*
 * Drives the launch screen of a transit-card wallet: it checks NFC and host card emulation
 * support, decides whether the saved session still matches the incoming user, and then either runs
 * the full account chain or goes straight to a card query. The full chain runs checkAccount, then
 * register or fetchCustomerId, then cleanAndInit and initSdk, then queryCards, and ends in
 * applyCloudCard. Network and SDK callbacks report back through messageHandler (what codes 6 to 9
 * plus the init codes) and through RefreshReceiver, which reads a "status" extra from update
 * broadcasts. The flags accountChanged, nfcAvailable, hceAvailable, awaitingHceChoice and
 * pollScheduled carry state between these steps. onResume must run checkNfc before
 * checkSessionState, because the session logic reads the NFC flags.
 */
package com.tordano.metrol.activity;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.nfc.NfcAdapter;
import android.nfc.cardemulation.CardEmulation;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Vibrator;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.synenor.metrolpay.R;
import com.synenor.metrolpay.pci.metrol.GlobalAppliction;
import com.synenor.metrolpay.pci.metrol.RequestModel.CheckAccountRequest;
import com.synenor.metrolpay.pci.metrol.RequestModel.LoginRequest;
import com.synenor.metrolpay.pci.metrol.RequestModel.OrderStatusQryReq;
import com.synenor.metrolpay.pci.metrol.RequestModel.QueryRequest;
import com.synenor.metrolpay.pci.metrol.RequestModel.RegisteRequest;
import com.synenor.metrolpay.pci.metrol.RequestModel.ZFBSignQueryReq;
import com.synenor.metrolpay.pci.metrol.Utils.Root;
import com.synenor.metrolpay.pci.metrol.Utils.Sha1;
import com.synenor.metrolpay.pci.metrol.Utils.Utils;
import com.synenor.metrolpay.pci.metrol.activity.BankCardListActivity;
import com.synenor.metrolpay.pci.metrol.activity.BaseActivity;
import com.synenor.metrolpay.pci.metrol.activity.BindCardResultActivity;
import com.synenor.metrolpay.pci.metrol.activity.CardDetailActivity;
import com.synenor.metrolpay.pci.metrol.activity.QrCodeActivity;
import com.synenor.metrolpay.pci.metrol.activity.StopServeActivity;
import com.synenor.metrolpay.pci.metrol.activity.UpdateWithholdActivity;
import com.synenor.metrolpay.pci.metrol.net.ResponseCallback;
import com.synenor.metrolpay.pci.metrol.net.RequestSender;
import com.synenor.metrolpay.pci.metrol.config.Config;
import com.synenor.metrolpay.pci.metrol.model.BankInfo;
import com.synenor.metrolpay.pci.metrol.model.CardDetail;
import com.synenor.metrolpay.pci.metrol.model.ErrorCode;
import com.synenor.metrolpay.pci.metrol.model.OrderInfo;
import com.synenor.metrolpay.pci.metrol.model.PhoneInfo;
import com.synenor.metrolpay.pci.metrol.model.QueryCardsResponse;
import com.synenor.metrolpay.pci.metrol.service.HceService;
import com.synenor.metrolpay.pci.metrol.service.JDService;
import com.evmetix.library.CloudCard;
import com.evmetix.library.CloudError;
import com.evmetix.library.ObjectStorage;
import com.evmetix.library.callback.ApplicationListener;
import com.evmetix.library.callback.CardCallback;
import com.evmetix.library.callback.InitializationCallback;
import com.evmetix.library.model.Card;
import com.evmetix.library.model.Client;
import com.evmetix.library.model.TransportationCard;
import com.tordano.metrol.view.CBProgressBar;
import com.tordano.metrol.view.MorePopupWindow;
import com.tordano.metrol.view.WhewView;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Every failure surfaces in the tv_error view, and tapping that view re-runs the step chosen by
 * the ErrorCode given to showError.
 */
public class SplashActivity extends BaseActivity{
	 /**
	  * Used only to post progressRunnable once, one second after creation.
	  */
	 Handler uiHandler;
	 Runnable progressRunnable;
	 boolean paused;
	 /**
	  * Set when the incoming user differs from the saved one, when no customer id is stored, or
	  * when an HCE-capable device has no applied card. It makes cleanAndInit wipe SDK data first
	  * and makes queryCards apply for a cloud card; queryCards then resets it.
	  */
	 boolean accountChanged;

	WhewView swipeAnimView;
	TextView errorView,locationView,cityView; 
	ImageView gzLogoView;
	TextView bcLogoView,remarkView,cardTypeView,lastTransView;
	CBProgressBar progressBar;
	MorePopupWindow morePopup;
	String phoneNumber;

	public CloudCard cloudCard = null;
	private Client client;
	RefreshReceiver refreshReceiver;

	String userId,password;
	/**
	 * initOkWhat and initErrorWhat are the what codes for SDK initialization results handled by
	 * messageHandler; lastTransStatus is matched as status 3 inside RefreshReceiver.
	 */
	private final int initOkWhat = 0x7d2,initErrorWhat = 0x7d3,updateFailedStatus = 1,updateNetworkStatus = 2,lastTransStatus = 3,applyOkStatus = 4,applyErrorStatus = 5, networkStatus =6;
	ImageView cardImage,refreshIcon;

	String defaultToken;
	/**
	 * Written by checkNfc. Both must be true before a cloud card is applied for; otherwise
	 * queryCards sends the user to the QR code screen.
	 */
	boolean nfcAvailable,hceAvailable;

	Dialog errorDialog2;
	NfcAdapter nfcAdapter2;
	private int pendingState = 0;

	/**
	 * Guards against queuing more than one delayed applyOkStatus message. onPause and the failure
	 * statuses 2 and 5 clear it so the next resume or success can queue again.
	 */
	boolean pollScheduled = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		password = Sha1.getSHA("123456");
		userId = "YOUR_USER_ID";
		defaultToken = "YOUR_TOKEN";

		// Starts the background service that the "actiontype" broadcasts sent from this activity
		// are addressed to.
		startService(new Intent(this, JDService.class));

		// The SDK listener's getClient returns this same field, so the merchant and terminal
		// numbers must be set before CloudCard.getInstance is called.
		if (client == null) {
			client = new Client();
			client.setAppid(Config.merchantNum);// 商户号
			client.setTerminal(Config.terminalNo);// 终端号
		}

		if (cloudCard == null) {
			// If getInstance throws, the stack trace is printed and cloudCard stays null.
			try {
				cloudCard = CloudCard.getInstance(getApplicationContext(), new ApplicationListener() {

					@Override
					public void onWarning(int code) {
						Utils.print("cloud warning");
					}

					@Override
					public void onSuccess() {
						Utils.print("cloud success");
					}

					@Override
					public void onError(CloudError error) {
						Utils.print("cloud error"+error.name());
					}

					@Override
					public Client getClient() {
						return client;
					}
				});
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		setContentView(R.layout.activity_main_1);

		refreshReceiver = new RefreshReceiver();
		IntentFilter newFilter = new IntentFilter();
		newFilter.addAction("com.pingdingshan.update");
		// From API 33 a runtime receiver must state whether it is exported; RECEIVER_NOT_EXPORTED
		// keeps it to broadcasts from inside the app, which is where applyCloudCard sends its
		// updates.
		if (android.os.Build.VERSION.SDK_INT >= 33) {
			registerReceiver(refreshReceiver, newFilter, Context.RECEIVER_NOT_EXPORTED);
		} else {
			registerReceiver(refreshReceiver, newFilter);
		}

		progressBar = (CBProgressBar) findViewById(R.id.my_progress2);
		progressBar.setMax(100);

		messageHandler.sendEmptyMessageDelayed(applyOkStatus,2000);
		uiHandler = new Handler();
		// Runs only once: if progress is 98 or less when it fires, the bar stays visible until
		// RefreshReceiver or queryCards hides it.
		progressRunnable = new Runnable() {
			public void run() {

				if(progressBar.getProgress()>98){
					uiHandler.removeCallbacks(this);
					progressBar.setVisibility(View.GONE);
				}
			}
		};
		uiHandler.postDelayed(progressRunnable,1000);

		morePopup = new MorePopupWindow(this, mPopListener);

		setupViews();
	}


	 /**
	  * Picks the load path for the current user. A rooted device finishes the activity, and an
	  * exception from the root check is ignored so loading continues.
	  */
	 private void checkSessionState(){
		 try{
			 Root root = new Root();
			 if(root.isRoot()){
				 showToast("请使用非root手机");
				 finish();
				 return;
			 }
		 }catch(Exception e){

		 }

		 // The "userId" intent extra takes priority, the saved id is the fallback, and with
		 // neither the method toasts and stops without loading anything.
		 userId = getIntent().getStringExtra("userId");

		 if(TextUtils.isEmpty(userId)){
			 userId = getSavedUserId();

			 if(TextUtils.isEmpty(userId)){
				 showToast("请从官方app启用云卡");
				 return;
			 }
		 }

		 // userId is non-empty here, so equals is safe even when no id was saved. An empty stored
		 // customer id also forces a reload, because later SDK calls use it as the user key.
		 if(!userId.equals(getSavedUserId())||TextUtils.isEmpty(getCustomerId())){
			 System.out.println("用户信息不同");
			 accountChanged = true;
		 }
		 // On an HCE-capable device with no applied card, the full chain is forced so that
		 // queryCards ends in applyCloudCard.
		 if(nfcAvailable&&hceAvailable){
			 boolean hceEnable = isApplied();
			 if(!hceEnable)
				 accountChanged = true;
		 }
		 
		 Utils.print("isDeferent = "+accountChanged);
		 ObjectStorage.setAppId(getApplication(), Config.merchantNum);
		 ObjectStorage.setTerminal(getApplication(), Config.terminalNo);

		 // Reload path: shows progress, wipes cached card info and the card list, then starts the
		 // network chain. Otherwise the cached info is shown and only the card list is refreshed.
		 if(accountChanged){
			 progressBar.setVisibility(View.VISIBLE);
			 setCardInfo("");
			 clearCards();
			 startLoad();
		 }else{
			progressBar.setVisibility(View.GONE);

			setLoggedIn(true);
			remarkView.setText(getCardInfo());
			swipeAnimView.setAnim(true);
			queryCards();
		 }
	 }
	 /**
	  * True while the system default-payment chooser is open. onResume skips session loading until
	  * checkNfc finds either that the app is the default or that the user was already asked.
	  */
	 boolean awaitingHceChoice;
	 boolean hceChoiceAsked;

	/**
	 * Example: on the first resume the service is not the default, so the chooser opens and this
	 * returns early. On the next resume hceChoiceAsked is true, awaitingHceChoice turns false, and
	 * loading proceeds.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		checkNfc();


		if(awaitingHceChoice) {
			return;
		}
		checkSessionState();
		refreshCardUi();

		// Re-queues the delayed applyOkStatus message if the swipe animation was left running;
		// onPause cleared pollScheduled for this.
		if(swipeAnimView.isAnim()){
			paused = false;
			if(!pollScheduled) {
				pollScheduled = true;
				messageHandler.sendEmptyMessageDelayed(applyOkStatus,2000);
			}
		}
	}

	 private void goToQrCode(){
		 navigateTo(QrCodeActivity.class,null);
		 finish();
	 }

	/**
	 * Four outcomes: no adapter sets nfcAvailable false; NFC off sets nfcAvailable true and
	 * hceAvailable false and opens the settings prompt; no HCE feature sets nfcAvailable false;
	 * otherwise both flags become true. A null adapter leaves hceAvailable unchanged, and an
	 * exception only toasts and keeps the previous flags.
	 */
	@Override
	 public void checkNfc(){
		 try{
			 nfcAdapter2 = NfcAdapter.getDefaultAdapter(this);

			 if(nfcAdapter2==null){
				 Toast.makeText(SplashActivity.this, "未发现NFC设备!设备不支持NFC功能！",Toast.LENGTH_LONG).show();
				 nfcAvailable = false;
			 }else if(!nfcAdapter2.isEnabled()){
				 Toast.makeText(SplashActivity.this, "未开启NFC设备!请在系统设置中先启用NFC功能！",Toast.LENGTH_LONG).show();
				 nfcAvailable = true;
				 hceAvailable = false;
				 showNfcSettingsDialog();
			 }else if(!getPackageManager().hasSystemFeature(PackageManager.FEATURE_NFC_HOST_CARD_EMULATION)){
				 Toast.makeText(SplashActivity.this, "该设备不支持HCE模式",Toast.LENGTH_LONG).show();
				 nfcAvailable = false;
			 }else{
				 setDefaultHceService();
				 nfcAvailable = true;
				 hceAvailable = true;
			 }
		 }catch(Exception e){
			 Toast.makeText(SplashActivity.this, "检查NFC设备出现异常！",Toast.LENGTH_LONG).show();
		 }
	}

	/**
	 * Checks whether HceService is the default handler for the payment category. hceChoiceAsked
	 * keeps the chooser to one showing per activity instance, and an exception leaves
	 * awaitingHceChoice unchanged.
	 */
	@Override
	 public void setDefaultHceService(){
		try{
			CardEmulation cardEmulation = CardEmulation.getInstance(NfcAdapter.getDefaultAdapter(this));
			ComponentName component = new ComponentName(getApplicationContext(),
					HceService.class.getCanonicalName());

			boolean isDefaultServiceForCategory = cardEmulation.isDefaultServiceForCategory(component, CardEmulation.CATEGORY_PAYMENT);
			if (!isDefaultServiceForCategory && !hceChoiceAsked) {
				hceChoiceAsked = true;
				Intent intent = new Intent(CardEmulation.ACTION_CHANGE_DEFAULT);
				intent.putExtra(CardEmulation.EXTRA_CATEGORY, CardEmulation.CATEGORY_PAYMENT);
				intent.putExtra(CardEmulation.EXTRA_SERVICE_COMPONENT, component);
				startActivityForResult(intent, 0);
				awaitingHceChoice = true;
			}else{
				awaitingHceChoice = false;
			}
		}catch(Exception e){}
	}
	
	@Override
 	public void showNfcSettingsDialog(){
		try{
			showDoubleDialog("NFC设置提示", "NFC设备未开启,是否进行设置?", "取消", "设置", new OnClickListener() {
				@Override
				public void onClick(View v) {
					dismissDialog();
					hceAvailable = false;
				}
			}, new OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent;
					if(android.os.Build.VERSION.SDK_INT > 10){
						intent = new Intent(Settings.ACTION_NFC_SETTINGS);
					}else{
						intent = new Intent();
						ComponentName component = new ComponentName("com.android.settings","com.android.settings.WirelessSettings");
						intent.setComponent(component);
						intent.setAction("android.intent.action.VIEW");
					}
					dismissDialog();
					SplashActivity.this.startActivity(intent);

				}
			});
		}catch(Exception e){}
	}


	/**
	 * Handles the overflow popup: stop-service opens only when a credit card is held and passes
	 * accountType 0, and bank-card opens the card list.
	 */
	OnClickListener mPopListener = new OnClickListener() {

		@Override
		public void onClick(View v) {

			morePopup.dismiss();

			if(v.getId() == R.id.stop_serve){

				if(hasCreditCard()){
					Bundle bundle = new Bundle();
					bundle.putInt("accountType",0);
					navigateTo(StopServeActivity.class, bundle);
				}else{
					showToast("暂未开通云卡");
				}
				
			}else if(v.getId() == R.id.bank_card){
				navigateTo(BankCardListActivity.class,null);
			}
		}
	};

	@SuppressLint("HandlerLeak")
	Handler messageHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			String result = "";
			if(msg.getData()!=null)
				result = msg.getData().getString("result");

			switch(msg.what){
				case 6:
					String orderId = msg.getData().getString("orderId");
					checkOrderStatus(orderId);
					break;
				case 7:
					showToast(result);
					dismissLoading();
					break;
				case 8:
					dismissLoading();
					break;
				case 9:

					System.out.println("refresh card ui== " + getCardStatus());
					// A non-zero status means the card is closed. Unlike refreshCardUi, this check
					// does not also require the card to be applied.
					if (getCardStatus() != 0)
						cardImage.setImageResource(R.drawable.card_close);
					else
						cardImage.setImageResource(R.drawable.pingdingshan_card_bg);
					break;
				case initOkWhat:
				{
					progressBar.setProgress(80);
					String result2 = msg.getData().getString("result");
					Utils.print("result--" + result2);

					// initSdk always puts a fixed non-empty string under "result" for this code,
					// so in practice this branch goes on to queryCards.
					if (TextUtils.isEmpty(result2)) {
						showToast("通讯异常");
					} else {
						   queryCards();
					}

					break;
				}
				case initErrorWhat:{

					String res = msg.getData().getString("result");
					// A null or empty error message shows nothing, so the user gets no retry view
					// in that case.
					if(!TextUtils.isEmpty(res)){
						showToast(res);
						showError("云卡初始化错误",ErrorCode.SDKINIT_ERROR);
					}
					break;
				}
			}
		}
	};


	/**
	 * Polls the order state: "0" shows the server message, "1" reports success and asks the
	 * service to refresh the card with actiontype 6, and "2" means still processing. Any other
	 * state leaves the loading view open.
	 */
	private void checkOrderStatus(final String orderId){
		final OrderStatusQryReq req = new OrderStatusQryReq();
		req.orderId = orderId;
		String params = req.getJsonParams();

		RequestSender.sendWithoutContext(true, params, new ResponseCallback() {
			@Override
			public void onSuccess(String response) {

				try {
					JSONObject obj = new JSONObject(response.toString());
					JSONObject objDetail = new JSONObject(obj.getJSONObject("response_detail").toString());
					String respState = objDetail.getString("resp_state");
					if (respState.equals("0")) {
						dismissLoading();
						showToast(obj.getString("resp_msg"));
						Utils.print(obj.getString("resp_msg"));
					} else if (respState.equals("1")) {
						dismissLoading();
						showToast("补值成功");
						Intent intent = new Intent("com.synenor.service");
						intent.putExtra("actiontype", 6);
						sendBroadcast(intent);
					} else if (respState.equals("2")) {
						// 订单处理中，3 秒后再查询
						Bundle bundle = new Bundle();
						bundle.putString("orderId", orderId);

						Message msg = new Message();
						msg.setData(bundle);
						msg.what = 6;

						// Uses what 6 so that messageHandler calls this method again in three
						// seconds, repeating until the state is no longer "2"; onDestroy clears
						// any pending poll.
						messageHandler.sendMessageDelayed(msg, 3000);
					}

				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(String result) {
				showToast(result);
				Utils.print(result);
			}
		});
	}
	
	@Override
	protected void onStop() {
		super.onStop();
		if(null != errorDialog2 && errorDialog2.isShowing()){
			errorDialog2.cancel();
		}
		dismissDialog();
	}

	/**
	 * Pads the toolbar by the bottom navigation bar height when it is above zero, then binds views
	 * and click handlers. remarkView and the logo views are bound last, before any onResume reads
	 * them.
	 */
	private void setupViews() {

		final int statusHeight =  Utils.getBottomStatusHeight(this);

		RelativeLayout toolbar = (RelativeLayout)findViewById(R.id.main_toolbar);

		if(statusHeight>0){
			toolbar.setPadding(toolbar.getPaddingLeft(),toolbar.getPaddingTop(),toolbar.getPaddingRight(),statusHeight
			);
		}

		lastTransView = (TextView)findViewById(R.id.tv_lasttrans);
		cardTypeView = (TextView)findViewById(R.id.tv_cardtype);
		locationView = (TextView)findViewById(R.id.tv_location);
		cityView = (TextView)findViewById(R.id.tv_city);
		refreshIcon = (ImageView)findViewById(R.id.iv_refresh);
		final Animation animation = AnimationUtils.loadAnimation(this, R.anim.refresh_rotate);
		animation.setInterpolator(new LinearInterpolator());
		refreshIcon.setOnClickListener(new  OnClickListener() {
			@Override
			public void onClick(View v) {
				// The refresh icon asks the background service for a card refresh with actiontype
				// 6 and spins while the broadcast is sent.
				Intent intentQuery = new Intent("com.synenor.service");
				intentQuery.putExtra("actiontype", 6);
				sendBroadcast(intentQuery);
				if(animation!=null)
					refreshIcon.startAnimation(animation);
			}
		});
		if(isLoggedIn()){
			((TextView)findViewById(R.id.textView)).setTextColor(Color.WHITE);
		}

		swipeAnimView = (WhewView)findViewById(R.id.swipe_anim_view);
		
		cardImage = (ImageView)findViewById(R.id.imageView1);
		cardImage.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {

				// Taps are ignored while loading. Without a credit card the activation dialog
				// opens; otherwise a logged-in user sees card details when the status is 0 and the
				// stop-service screen when it is not.
				if(progressBar.getVisibility()==View.VISIBLE){
					return;
				}

				if(!hasCreditCard()){

					showActiveDialog("开通平顶山公交卡","《平顶山公交卡业务使用须知》",6);

				}else{

					if(!isLoggedIn()){

						return;
					}

					if(getCardStatus()==0){
						Intent intent = new Intent(SplashActivity.this, CardDetailActivity.class);
						intent.putExtra("cardtype",6);
						intent.putExtra("cardno",getCreditCardNo());
						startActivity(intent);
					}else{
						Bundle bundle = new Bundle();
						bundle.putInt("accountType",0);
						navigateTo(StopServeActivity.class,bundle);
					}
				}
			}
		});
		gzLogoView = (ImageView)findViewById(R.id.gzlogo);
		bcLogoView = (TextView)findViewById(R.id.bclogo);
		remarkView = (TextView)findViewById(R.id.beizhu);
	}


	/**
	 * When both card kinds are held, the credit branch runs second and blanks the add-card prompt.
	 * The closed image appears only when the status is non-zero and a cloud card was applied.
	 */
	public void refreshCardUi(){
		
		if(hasDebitCard()){
			
			((TextView)findViewById(R.id.add_card)).setText("点击开通平顶山公交云卡");
		}

		if(hasCreditCard()){
			
			((TextView)findViewById(R.id.add_card)).setText("");
			cardImage.setBackground(null);
			Utils.print("refresh card ui()== "+ getCardStatus()+" , ApplyCard ="+isApplied());
			if(getCardStatus()!=0&&isApplied())
				cardImage.setImageResource(R.drawable.card_close);
			else
				cardImage.setImageResource(R.drawable.pingdingshan_card_bg);
		}else{
			cardImage.setBackgroundResource(R.drawable.cs_card_bg_gray);
			cardImage.setImageResource(R.drawable.kapian);
			gzLogoView.setImageDrawable(null);
			bcLogoView.setText("");
		}
	}


	public void change2English(View v) {
		v.getId();
	}


	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Drops pending messages so the order poll and delayed status messages do not fire on a
		// destroyed activity; unregistering pairs with the registration in onCreate.
		messageHandler.removeCallbacksAndMessages(null);
		unregisterReceiver(refreshReceiver);
	}

	/**
	 * Vibrates for 50 ms on every tab. The QR tab opens the QR screen without finishing this one,
	 * and the bank-card tab opens the popup anchored to the tapped view.
	 */
	public void clickTab(View v){
		
		Vibrator vibrator = (Vibrator) this.getSystemService(Context.VIBRATOR_SERVICE);
		vibrator.vibrate(50);

		switch (v.getId()) {
		case R.id.erweima:
		{
			navigateTo(QrCodeActivity.class, null);
		}
		break;
		case R.id.balance:
			
			break;
		case R.id.iv_bankcard:
			morePopup.showAsDropDown(v);
			break;
		}
	}

	/**
	 * When the account changed, the SDK's card data is cleaned and the applied flag cleared first.
	 * initSdk runs after either a clean success or a clean error, so initialization is never
	 * blocked by the clean step.
	 */
	public void cleanAndInit(){
		if(accountChanged)
			cloudCard.clean(new CardCallback() {
				@Override
				public void onSuccess(Card card) {
					Utils.print("clean  success---");
					setApplied(false);
					initSdk();
				}

				@Override
				public void onProcess(float progress, String message) {
				}
				@Override
				public void onFinished() {
				}
				@Override
				public void onError(CloudError e, String message) {
					initSdk();
				}
			}); 
		else
			initSdk();

	}

	/**
	 * On success a fixed JSON string is posted under initOkWhat. ERR_NOT_UPDATE goes to
	 * updateCard, which calls this method again after a successful update, and other errors are
	 * posted under initErrorWhat.
	 */
	public void initSdk(){

		System.out.println("initSDK===");
		cloudCard.Initialization(new InitializationCallback() {
			@Override
			public void onSuccess() {
				Utils.print("cloud init success");
				Message msg = new Message();
				msg.what=initOkWhat;
				Bundle mBundle = new Bundle();
				mBundle.putString("result", "[{\"area_id\":\"1820dd6e09914decbaee425f13139363\",\"card_type\":\"0001\",\"card_code\":\"0003\",\"area_name\":\"广东省\",\"type_name\":\"HCE云卡\",\"code_name\":\"广州地铁云卡\"},{\"area_id\":\"3d3204c3a6ae4974b5c74c6c5f6dd607\",\"card_type\":\"0001\",\"card_code\":\"0001\",\"area_name\":\"江西省\",\"type_name\":\"HCE云卡\",\"code_name\":\"洪城一卡通\"},{\"area_id\":\"8d44d08750c24cf2b70b4f79b6fbdb9d\",\"card_type\":\"0001\",\"card_code\":\"0002\",\"area_name\":\"江西省\",\"type_name\":\"HCE云卡\",\"code_name\":\"武汉通卡\"}]");
				msg.setData(mBundle);
				Utils.print("send result");
				messageHandler.sendMessage(msg);
			}

			@Override
			public void onError(CloudError error, String message) {
				Utils.print("cloud init error -"+"-"+message);
				Utils.print("cloud error =="+error);

				if(error==CloudError.ERR_NOT_UPDATE)
					updateCard();
				else{
					Message msg = new Message();
					msg.what=initErrorWhat;
					Bundle mBundle = new Bundle();
					mBundle.putString("result", message);
					msg.setData(mBundle);
					messageHandler.sendMessage(msg);
				}
			}

			// The SDK keys its data on the stored customer id, so register or fetchCustomerId must
			// store it before cleanAndInit reaches this point.
			@Override
			public String getUserUnique() {

				Utils.print("unique---"+getCustomerId());

				return getCustomerId();
			}
		});

	}

	public void updateCard(){
		cloudCard.update(new CardCallback() {
			@Override
			public void onSuccess(Card card) {
				initSdk();
			}

			@Override
			public void onProcess(float progress, String message) {
			}

			@Override
			public void onFinished() {
			}

			@Override
			public void onError(CloudError error, String message) {
				Message msg = new Message();
				msg.what=initErrorWhat;
				Bundle mBundle = new Bundle();
				mBundle.putString("result", message);
				msg.setData(mBundle);
				messageHandler.sendMessage(msg);
			}
		});

	}




	/**
	 * Logs in with the phone number and the SHA-1 of the password field that startLoad derived. On
	 * success it stores the customer id both globally and in storage, clears the current card, and
	 * moves on to cleanAndInit.
	 */
	@Override
	public void fetchCustomerId() {
		final LoginRequest request = new LoginRequest();
		request.tranCode = "pay_action_000003";
		request.userId = phoneNumber;
		request.password = Sha1.getSHA(password);
		String params = request.getJsonParams();

		RequestSender.send(params, this, false, new ResponseCallback() {
			@Override
			public void onSuccess(String response) {
				progressBar.setProgress(70);

				try {
					JSONObject obj = new JSONObject(response.toString());
					GlobalAppliction.instance.userInfo.setCustomerId(obj.getString("customerId"));
					GlobalAppliction.instance.userInfo.setPhonenum(phoneNumber);
					GlobalAppliction.instance.setCurrentCard(null);

					setCustomerId(obj.getString("customerId"));
					cleanAndInit();
				} catch (JSONException e) {
					e.printStackTrace();
				}

			}

			@Override
			public void onFailure(String result) {
				showToast(result);
				// LOGIN_ERROR makes a tap on the error view go back rather than retry.
				showError(result, ErrorCode.LOGIN_ERROR);
			}
		});
	}

	/**
	 * 查询账户是否已注册，未注册则注册，否则登录
	 */
	private void checkAccount(String checkValue){
		// checkType "02" looks the account up by checkValue, the phone number. A "totalNum" of "0"
		// means no account exists, so the flow registers; otherwise it logs in. A failure only
		// toasts, with no retry view.
		CheckAccountRequest request = new CheckAccountRequest();
		request.tranCode = "pay_action_000001";
		request.checkType = "02";
		request.checkValue = checkValue;

		RequestSender.send(request.getJsonParams(), this, false, new ResponseCallback() {
			@Override
			public void onSuccess(String response) {
				progressBar.setProgress(50);

				try {
					if (new JSONObject(response.toString()).getString("totalNum").equals("0")) {
						register();
					} else {
						fetchCustomerId();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(String result) {
				showToast(result);
			}
		});
	}

	/**
	 * 注册账户
	 */
	public void register(){
		// Device id and model come from Utils.getPhoneInfo. cleanAndInit sits outside the try, so
		// it runs even when "customerId" cannot be read, and the SDK then receives whatever id was
		// stored before.
		PhoneInfo phoneInfo = Utils.getPhoneInfo(this);
		RegisteRequest request = new RegisteRequest();
		request.tranCode = "pay_action_000002";
		request.mobileNo = phoneNumber;
		request.userId = phoneNumber;
		request.userName = phoneNumber;
		request.appCode = phoneInfo.DEVICEID;
		request.appName = phoneInfo.CC_MODEL;
		request.areaCode = "86";
		request.password = Sha1.getSHA(password);

		RequestSender.send(request.getJsonParams(), this, false, new ResponseCallback() {
			@Override
			public void onSuccess(String response) {
				progressBar.setProgress(70);

				try {
					JSONObject obj = new JSONObject(response);
					String customerId = obj.getString("customerId");
					GlobalAppliction.instance.userInfo.setPhonenum(phoneNumber);
					GlobalAppliction.instance.setCurrentCard(null);
					GlobalAppliction.instance.userInfo.setCustomerId(obj.getString("customerId"));
					setCustomerId(customerId);
				} catch (JSONException e) {
					e.printStackTrace();
				}
				cleanAndInit();
			}

			@Override
			public void onFailure(String result) {
				showToast(result);
				showError(result, ErrorCode.REGISIT_ERROR);
			}
		});
	}

	/**
	 * 开始加载账户信息
	 */
	public void startLoad(){

		// With no network, NETWORK_ERROR is shown, and tapping it calls startLoad again.
		if(!isNetworkAvailable(this)){
			showError("网络异常，请保持网络畅通并重试", ErrorCode.NETWORK_ERROR);
			return;
		}
		
		setUserId(userId);
		phoneNumber = userId;
		// The password is the phone number without its first five characters, for example
		// "12345678901" gives "678901". An id shorter than five characters would throw here.
		password = phoneNumber.substring(5);
		

		checkAccount(phoneNumber);
	}

	/**
	 * 查询是否有卡
	 */
	public void queryCards(){

		// Rebuilds the local card list from the server's bound-account records and then decides
		// whether to apply for a cloud card, refresh it, or redirect to the QR screen.
		final QueryRequest request = new QueryRequest();
		request.tranCode = "pay_action_000005";
		request.customerId = getCustomerId();
		request.queryType = "00";
		request.pageFlag = "0";
		request.queryFlag = "1";
		String params = request.getJsonParams();

		RequestSender.send(params, this, false, new ResponseCallback() {
			@Override
			public void onSuccess(String response) {

				progressBar.setProgress(90);
				final QueryCardsResponse queryCardsBean = new Gson().fromJson(response, QueryCardsResponse.class);
				// Clearing before the loop keeps cards from the previous query from piling up.
				clearCards();
				ArrayList<BankInfo> bcs = new ArrayList<BankInfo>();
				for (CardDetail card : queryCardsBean.getiUserBindAccountIcoll()) {

					// Records without an account type are handled by recType: "03" carries the
					// account number, phone and balance. Types "10", "30" and "03" are bank cards,
					// labeled savings only for "10", and stored with addCard type 0. Type "24"
					// records are the transit card with recType "02", stored with type 6, or the
					// bank serial and QR account with recType "21".
					if (card.getAccountType() == null) {
						if (card.getRecType().equals("03")) {
							GlobalAppliction.instance.userInfo.setAccountNo(card.getAccountNo());
							setAccountNo(card.getAccountNo());
							setPhoneNo(card.getUserName());
							GlobalAppliction.instance.userInfo.setPhonenum(card.getUserName());
							GlobalAppliction.instance.userInfo.setBalance(card.getTotalBalance());
						}
					} else if (card.getAccountType().equals("10") ||
							card.getAccountType().equals("30") ||
							card.getAccountType().equals("03")) {

						BankInfo bi = new BankInfo();

						bi.setBankName(card.getBankName());
						bi.setBankNo(card.getAccountNo());
						bi.setBankType(card.getAccountType().equals("10") ? "储蓄卡" : "信用卡");
						bcs.add(bi);

						System.out.println("main flag ==" + card.getMainCardFlag());
						// A record whose main-card flag is "1" triggers a pay-way change request
						// for that account number.
						if (TextUtils.equals("1", card.getMainCardFlag()))
							requestPayWayChange(card.getAccountNo());
						addCard(0,card.getAccountNo());
					} else if (card.getAccountType().equals("24")) {

						if (card.getRecType().equals("02")) {
							addCard(6,card.getAccountNo());
							GlobalAppliction.instance.userInfo.setGzCard(card);
						} else if(card.getRecType().equals("21")){
							setBankSerialNo(card.getBankcardSerialNo());
							setQrAccNo(card.getAccountNo());
						}
					}
				}

				GlobalAppliction.instance.userInfo.setBindcardnos(bcs);

				String bal1 = GlobalAppliction.instance.userInfo.getBalance();
				if (!TextUtils.isEmpty(bal1)&& hasCreditCard()){
					// Adds the account balance to the transit card's total balance, for example
					// "12.5" and "3" give "¥ 15.50 元". Float.valueOf throws on a non-numeric
					// value.
					float credit = Float.valueOf(bal1)+Float.valueOf(GlobalAppliction.instance.userInfo.getGzCard().getTotalBalance());
					setBalance(String.format("¥ %.2f 元", credit));
				}

				String lasttrans = GlobalAppliction.instance.getLastTrans();
				if(!TextUtils.isEmpty(lasttrans))
					lastTransView.setText(lasttrans);

				if (hasCreditCard()) {

					new Card().setCardType("0001");

					// The first load after an account change applies for a cloud card when NFC and
					// HCE are both available. Later loads only ask the service to refresh the
					// existing card with actiontype 6.
					if(accountChanged){
						accountChanged = false;
						Log.d("load","deferent load card");
						if(nfcAvailable&&hceAvailable)
							applyCloudCard();
					}else{
						if(nfcAvailable&&hceAvailable){
							Intent intentQuery = new Intent("com.synenor.service");
							intentQuery.putExtra("actiontype", 6);
							sendBroadcast(intentQuery);
						}
					}
				} else if (progressBar.getVisibility() == View.VISIBLE)
					progressBar.setVisibility(View.GONE);

				setLoggedIn(true);
				// goToQrCode finishes this activity, yet refreshCardUi and the pending-order check
				// below still run in this callback.
				if(!nfcAvailable||!hceAvailable){
					goToQrCode();
				}

				SplashActivity.this.refreshCardUi();

				// The stored order id holds a JSON OrderInfo. A zero balance clears it and applies
				// for the card again, a positive balance offers to resume the order on the result
				// screen, and a negative balance does nothing.
				if(!TextUtils.isEmpty(getOrderId()) && !TextUtils.isEmpty(GlobalAppliction.instance.userInfo.getBalance())){
					if(Float.valueOf(GlobalAppliction.instance.userInfo.getBalance())==0){
						setOrderId("");
						applyCloudCard();
					}else if(Float.valueOf(GlobalAppliction.instance.userInfo.getBalance())>0){
						showDoubleDialog("提示", "您有一笔交易未完成，是否立即处理？", "暂不", "好的", new OnClickListener() {
							@Override
							public void onClick(View v) {
								dismissDialog();
							}
						}, new OnClickListener() {
							@Override
							public void onClick(View v) {
								String orderInfoStr = getOrderId();
								OrderInfo obto  = new Gson().fromJson(orderInfoStr, OrderInfo.class);
								Bundle bundle = new Bundle();
								bundle.putString("orderId", obto.getOrderId());
								bundle.putString("txtAmt",obto.getTxtAmt());
								bundle.putBoolean("isVoucher",obto.isVoucher());
								bundle.putInt("addId",obto.getAddId());
								bundle.putBoolean("needQuery",obto.isNeedQuery());
								bundle.putString("cardno",obto.getCardno());
								navigateTo(BindCardResultActivity.class, bundle);

								dismissDialog();
							}
						});
					}
				}
			}

			@Override
			public void onFailure(String result) {
				showError(result, ErrorCode.QUERY_ERROR);
			}
		});
	}


	/**
	 * 申请云卡
	 */
	public void applyCloudCard(){
		Utils.print("applycard");
		// Asks the SDK to issue the card with the given code and type. On success the card becomes
		// the global current card, and its logic id and balance are formatted as "id ¥ balance"
		// and sent as status 4 to RefreshReceiver.
		Card card = new Card();
		card.setCardCode("0009");
		card.setCardType("0001");
		cloudCard.applyCard(card,new CardCallback() {
			
			@Override
			public void onSuccess(Card appliedCard) {
				TransportationCard tcard = null;
				GlobalAppliction.instance.setCurrentCard(appliedCard);
				tcard =GlobalAppliction.instance.getCloudCard().getTransportationCard(appliedCard);
				String trim = String.format("%s ¥ %s", tcard.getLogicId(), tcard.getBalance());
				
				Intent intent = new Intent("com.pingdingshan.update");
				intent.putExtra("status", 4);
				GlobalAppliction.instance.setCardBalance(tcard.getBalance());
				intent.putExtra("balance", trim);
				System.out.println("下载卡数据成功");
				sendBroadcast(intent);
				setCardInfo(trim);
					// A false card state is stored as status 1, which means closed; what 9 then
					// redraws the card image from that status.
					if(!cloudCard.getCardState()){
						Utils.print("card false");
						setCardStatus(1);
					}
					else
						setCardStatus(0);
					
					messageHandler.sendEmptyMessage(9);
			}
			
			@Override
			public void onProcess(float progress, String message) {
				
			}
			
			@Override
			public void onFinished() {
				
			}
			
			@Override
			public void onError(CloudError error, String message) {
				Utils.print("apply card error - "+error.name()+", err - "+message);
				// Status 5 makes RefreshReceiver stop polling and show either a network error or
				// APPLY_FAILED.
				Intent intent = new Intent("com.pingdingshan.update");
				intent.putExtra("status", 5);
				intent.putExtra("result", "apply card error"+error.name());
				sendBroadcast(intent);
				
			}
		});
	}

	/**
	 * 在页面上显示错误提示，点击后按错误类型重试或返回
	 */
	public void showError(String message, final ErrorCode errorCode){
		// Stops the pending progress check so it cannot hide the bar behind the error. The message
		// appears in the tv_error view, not in errorDialog2.
		uiHandler.removeCallbacks(progressRunnable);
		if(errorDialog2 == null){
			errorDialog2 = new Dialog(this, android.R.style.Theme_Translucent_NoTitleBar);
			errorDialog2.requestWindowFeature(Window.FEATURE_NO_TITLE);
			errorDialog2.setContentView(R.layout.error_dialog);
		}
		errorView = (TextView)findViewById(R.id.tv_error);
		errorView.setVisibility(View.VISIBLE);
		errorView.setText(message);
		// Each call replaces the listener, so only the most recent errorCode decides the retry:
		// login, register and token errors go back; the query, init and network codes re-run their
		// step; the update and apply codes ask the service with actiontype 1 or 0.
		errorView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				errorView.setVisibility(View.GONE);
				switch (errorCode) {
				case LOGIN_ERROR:
					onBackPressed();
					break;
				case REGISIT_ERROR:
					onBackPressed();
					break;
				case QUERY_ERROR:
					queryCards();
					break;
				case UPDATE_FAILED:
				{
					Intent intent = new Intent("com.synenor.service");
					intent.putExtra("actiontype", 1);
					sendBroadcast(intent);
					break;
				}
				case APPLY_FAILED:
				{
					Intent intent = new Intent("com.synenor.service");
					intent.putExtra("actiontype", 0);
					sendBroadcast(intent);
					break;
				}
				case SDKINIT_ERROR:
					cleanAndInit();
					break;
				case TOKEN_ERROR:
					onBackPressed();
					break;
				case NETWORK_ERROR:
					startLoad();
					break;
				default:
					break;
				}
			}
		});
	}


	@Override
	protected void onPause() {
		// Clearing pollScheduled lets onResume queue the delayed applyOkStatus message again.
		super.onPause();
		pollScheduled = false;
		paused = true;
	}


	/**
	 * Returns false for a null context or when there is no active network.
	 */
	public boolean isNetworkAvailable(Context context) {

		boolean isConnect = false;

		if (context != null) {
			ConnectivityManager cm = (ConnectivityManager) context
					.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo info = cm.getActiveNetworkInfo();
			if (info != null)
				isConnect = info.isAvailable();
		}

		return isConnect;
	}
	
	/**
	 * Every broadcast first completes and hides the progress bar and saves any non-empty balance.
	 * The status then chooses what else happens: 6 is a network error, 3 shows the last
	 * transaction, 0 and 4 report update or apply success, 1 is a quiet update, and 2 and 5 are
	 * failures.
	 */
	public class RefreshReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {

			int what = intent.getIntExtra("status", -1);
			String balance = intent.getStringExtra("balance");


			if (progressBar != null) {
				uiHandler.removeCallbacks(progressRunnable);
				progressBar.setProgress(100);
				progressBar.setVisibility(View.GONE);
			}

			if(!TextUtils.isEmpty(balance)){
				System.out.println("余额更新");
				setCardInfo(balance);
			}


			switch (what) {
			case 6:
				showError("网络异常", ErrorCode.NETWORK_ERROR);
				break;

				case lastTransStatus:

					String txt = intent.getStringExtra("lasttrans");

					if(lastTransView!=null)
						lastTransView.setText(txt);
				break;
			case 0:
				if(swipeAnimView!=null){
					swipeAnimView.setAnim(true);
				}
				if(errorView!=null){
					errorView.setVisibility(View.GONE);
				}
				if(remarkView!=null){
					if(!TextUtils.isEmpty(balance)){
						remarkView.setText(balance);
					}

					Utils.print("update isVibrator--"+pollScheduled);
					// The delayed poll is queued only when remarkView is bound and none is already
					// pending.
					if(!pollScheduled) {
						pollScheduled = true;
						messageHandler.sendEmptyMessageDelayed(applyOkStatus,2000);
					}
				}
				// After a successful update, checks whether withholding is signed, which may
				// prompt an upgrade.
				querySignStatus();
				break;

			case 1:
				if(swipeAnimView!=null){
					swipeAnimView.setAnim(true);
				}
				if(errorView!=null){
					errorView.setVisibility(View.GONE);
				}
				if(remarkView!=null && !TextUtils.isEmpty(balance)){
					remarkView.setText(balance);
				}
				break;

			case 4:
				if (progressBar != null) {
					uiHandler.removeCallbacks(progressRunnable);
					progressBar.setProgress(100);
					progressBar.setVisibility(View.GONE);
				}
				if(swipeAnimView!=null){
					swipeAnimView.setAnim(true);
				}

				if(errorView!=null){
					errorView.setVisibility(View.GONE);
				}

				if(remarkView!=null){

					if(!TextUtils.isEmpty(balance))
						remarkView.setText(balance);


					Utils.print("apply isVibrator--"+pollScheduled);
					if(!pollScheduled) {
						pollScheduled = true;
						messageHandler.sendEmptyMessageDelayed(applyOkStatus,2000);
					}
				}

				// Marks the cloud card as applied, so a later checkSessionState on an HCE-capable
				// device does not force a reload.
				setApplied(true);

				querySignStatus();

				break;

			case 2:

				pollScheduled = false;
				if (progressBar != null) {
					uiHandler.removeCallbacks(progressRunnable);
					progressBar.setProgress(100);
					progressBar.setVisibility(View.GONE);
				}
				if(swipeAnimView!=null){
					swipeAnimView.setAnim(false);
				}
				// Failure statuses stop polling and the swipe animation. With no network they show
				// the retryable network error instead of the update failure.
				if(!isNetworkAvailable(getApplicationContext())){
					showError("网络异常", ErrorCode.NETWORK_ERROR);
					return;
				}
				showError("更新卡信息失败", ErrorCode.UPDATE_FAILED);
				break;

			case 5:

				pollScheduled = false;
				if (progressBar != null) {
					uiHandler.removeCallbacks(progressRunnable);
				}
				if(swipeAnimView!=null){
					swipeAnimView.setAnim(false);
				}
				if(!isNetworkAvailable(getApplicationContext())){
					showError("网络异常", ErrorCode.NETWORK_ERROR);
					return;
				}
				showError("获取卡信息错误", ErrorCode.APPLY_FAILED);
				break;
			}
		}

	}
	
	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}

	/**
	 * Queries withholding sign status for channel "02". A "resp_code" of "000000" marks it signed,
	 * and any other success code leaves the stored flag unchanged.
	 */
	private void querySignStatus(){
		final ZFBSignQueryReq zfbSignQueryReq = new ZFBSignQueryReq();
		zfbSignQueryReq.customerId = getCustomerId();
		zfbSignQueryReq.channelNo = "02";
		RequestSender.sendWithFlag(true, zfbSignQueryReq.getJsonParams(), this,false, new ResponseCallback() {
			@Override
			public void onSuccess(String response) {

				Utils.print("api_union_000142 = " + response);
				JSONObject json = null;
				try {
					json = new JSONObject(response.toString());
					if (json.getString("resp_code").equals("000000")) {
						setWithholdSigned(true);
					}

				} catch (JSONException e) {
					e.printStackTrace();
				}

			}

			@Override
			public void onFailure(String result) {
				Utils.print("error = "+result);
				try {

					// On failure the flag is cleared. The upgrade prompt appears only when
					// queryCards stored a bank serial number from a recType "21" record and no
					// other dialog is open.
					setWithholdSigned(false);
			    	if(!TextUtils.isEmpty(getBankSerialNo())&&!isDialogShowing()){
			    		showDoubleDialog("提示", "银行卡扣费out了？支付宝免密支付已上线，邀请您升级体验！", "取消", "确定", new OnClickListener() {
							@Override
							public void onClick(View v) {
								dismissDialog();
							}
						}, new OnClickListener() {
							@Override
							public void onClick(View v) {
								navigateTo(UpdateWithholdActivity.class,null);
							}
						});
			    	}
				} catch (Exception e) {
				}
			}
		});
	}
}
