/*
 * Holds one news entry's title, source and link as public fields set by the constructor.
 */
package com.dalsavel.tsm.pds.citybus.adapter;

public class NewsType {
    public String  title;
    public String  source;
    public String newsurl;

    public NewsType(String title,String source ,String newsurl){
        this.title=title;
        this.source=source;
        this.newsurl=newsurl;
    }
}
