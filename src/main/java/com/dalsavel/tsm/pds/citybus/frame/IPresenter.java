/*
 * Contract for presenters: message entry points from the view and a destruction hook.
 */
package com.dalsavel.tsm.pds.citybus.frame;

import android.os.Message;

/**
 * presenter接口
 * 
 *
 */
public interface IPresenter {

	public Object sendMsgPresenter(Message msg);
	public void sendSyncMsgPresenter(Message msg);
	
	void onPresenterDestroy();
}
