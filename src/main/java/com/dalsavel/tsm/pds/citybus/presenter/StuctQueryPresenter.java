/*
 * Declares an empty class with no fields or methods at all.
 */
package com.dalsavel.tsm.pds.citybus.presenter;

public class StuctQueryPresenter {
}
