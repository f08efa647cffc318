/*
 * Response for an image request, holding the decoded Bitmap and the file path it came from. State
 * 0 prints the path, and any other state reports failure.
 */
package com.melsaria.http.bitmap;

import android.graphics.Bitmap;

import com.melsaria.http.HttpRequest;
import com.melsaria.http.HttpResponse;

/**
 * bitmap响应对象。
 */
public class BitmapResponse extends HttpResponse {

	private Bitmap bitmap = null;
	
	private String filePath;

	/**
	 * {@inheritDoc}
	 */
	@Override
	public HttpResponse retryWith(HttpRequest req) {
		// Builds a response for the given request that reuses this one's state code, bitmap and
		// path.
		return new BitmapResponse(getStateCode(), req,bitmap,filePath);
	}

	/**
	 * Used for responses without an image, such as failures. Here bitmap and filePath stay null.
	 */
	protected BitmapResponse(int stateCode, HttpRequest req) {
			super(stateCode, req);
		}

	protected BitmapResponse(int stateCode, HttpRequest req, Bitmap bitmap_,String filePath_) 
			{
				super(stateCode, req);
				bitmap = bitmap_;
				filePath = filePath_;
			}
	/**
	 * 重写toString方法，用于日志打印
	 */
	@Override
    public String toString()
    {
		if(getStateCode() == 0)
			return "图片下载成功     保存到地址:"+filePath;
		return "图片下载失败";
    }
	
}
