/*
 * Receives the messages a presenter sends back to its view.
 */
package com.dalsavel.tsm.pds.citybus.frame;

import android.os.Message;

/**
 * UI接口
 * 
 * 
 */
public interface IView {

	void receiveMsgPresenter(Message msg);
}
