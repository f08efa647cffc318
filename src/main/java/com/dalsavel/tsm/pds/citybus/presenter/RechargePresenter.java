/*
 * Declares RechargePresenter as an empty class with no fields or methods.
 */
package com.dalsavel.tsm.pds.citybus.presenter;

public class RechargePresenter {
}
