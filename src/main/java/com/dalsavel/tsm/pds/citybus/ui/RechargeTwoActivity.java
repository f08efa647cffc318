package com.dalsavel.tsm.pds.citybus.ui;

/**
 * Declared with no members here, yet RechargeOneActivity launches it as an activity.
 */
public class RechargeTwoActivity {
}
