/*
 * Declares an empty class with no fields, methods or superclass.
 */
package com.dalsavel.tsm.pds.citybus.ui;

public class CardQueryActivity {
}
