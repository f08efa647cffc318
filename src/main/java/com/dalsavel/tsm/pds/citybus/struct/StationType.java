/*
 * Pairs a station string with a type string; fields only, no methods.
 */
package com.dalsavel.tsm.pds.citybus.struct;

public class StationType {

    public String station;
    public String type;
}
