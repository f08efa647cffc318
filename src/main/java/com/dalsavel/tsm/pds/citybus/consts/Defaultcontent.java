package com.dalsavel.tsm.pds.citybus.consts;

/**
 * Content shared from the home tab's share board.
 */
public class Defaultcontent {
    /** The web page that a share carries. */
    public static String url = "http://download.busapp.example/pds/index.html";
}
