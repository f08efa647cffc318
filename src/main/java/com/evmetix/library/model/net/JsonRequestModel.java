package com.evmetix.library.model.net;

import android.content.Context;
import android.os.Build;

import com.evmetix.library.CardUtils;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.net.URLEncoder;
import java.security.MessageDigest;

/**
 * SDK服务请求的基类：一个服务地址，按api_name区分接口；toFormString 把所有非空字段编成表单
 */
public class JsonRequestModel {
	/** 接口版本 */
	public static String ver = "2.0";

	private String api_name;
	private String appid;
	private String terminal;
	private String hard_info;
	private String hard_sign;
	private String auth_token;
	private String user_id;
	private String card_id;
	private String card_code;
	private String card_type;
	private String randKey;
	private String randKeyChk;

	public JsonRequestModel(String apiName, String appid, String terminal) {
		this.api_name = apiName;
		this.appid = appid;
		this.terminal = terminal;
	}

	public void setApiName(String apiName) {
		this.api_name = apiName;
	}

	/** 设备信息 */
	public void setHard_info(Context context) {
		this.hard_info = Build.MANUFACTURER + " " + Build.MODEL;
	}

	/** 设备签名：设备号与包名的SHA-1 */
	public void setHard_sign(Context context) {
		try {
			MessageDigest md = MessageDigest.getInstance("SHA-1");
			md.update(CardUtils.getDeviceId(null, context));
			md.update(context.getPackageName().getBytes("UTF-8"));
			this.hard_sign = CardUtils.toHexString(md.digest());
		} catch (Exception e) {
			CardUtils.printException(e);
		}
	}

	public void setAuth_token(String auth_token) {
		this.auth_token = auth_token;
	}

	public void setUser_id(String user_id) {
		this.user_id = user_id;
	}

	public void setCard_id(String card_id) {
		this.card_id = card_id;
	}

	public void setCard_code(String card_code) {
		this.card_code = card_code;
	}

	public void setCard_type(String card_type) {
		this.card_type = card_type;
	}

	public void setRandKey(String randKey) {
		this.randKey = randKey;
	}

	public void setRandKeyChk(String randKeyChk) {
		this.randKeyChk = randKeyChk;
	}

	/** 表单编码(application/x-www-form-urlencoded)，空字段不发送 */
	public String toFormString(Context context) {
		StringBuilder form = new StringBuilder();
		try {
			for (Class<?> c = getClass(); c != Object.class; c = c.getSuperclass()) {
				for (Field field : c.getDeclaredFields()) {
					if (Modifier.isStatic(field.getModifiers()))
						continue;
					field.setAccessible(true);
					Object value = field.get(this);
					if (value == null)
						continue;
					if (form.length() > 0)
						form.append('&');
					form.append(field.getName()).append('=')
							.append(URLEncoder.encode(value.toString(), "UTF-8"));
				}
			}
		} catch (Exception e) {
			CardUtils.printException(e);
		}
		return form.toString();
	}
}
