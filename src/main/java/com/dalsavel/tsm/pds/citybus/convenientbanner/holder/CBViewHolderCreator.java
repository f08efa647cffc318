package com.dalsavel.tsm.pds.citybus.convenientbanner.holder;

/**
 * Makes one page holder for each page of a ConvenientBanner.
 */
public interface CBViewHolderCreator<T> {
    T createHolder();
}
