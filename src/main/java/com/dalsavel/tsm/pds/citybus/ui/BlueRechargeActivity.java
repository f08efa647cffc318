/*
 * Declares a class with no fields, methods or explicit supertype.
 */
package com.dalsavel.tsm.pds.citybus.ui;

public class BlueRechargeActivity {
}
