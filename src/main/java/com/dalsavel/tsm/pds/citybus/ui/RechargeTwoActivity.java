package com.dalsavel.tsm.pds.citybus.ui;

/**
 * Declared with no members here; RechargeOneActivity's NFC option opens the NFC recharge screen,
 * PutCardRechargeActivity.
 */
public class RechargeTwoActivity {
}
