/*
 * Download request for images that first looks for a stored file: the path cached under urlKey,
 * then the one cached under the download URL, decoding whichever is found into a Bitmap. When the
 * bitmap came from the download-URL path and a save directory is set, it writes a copy there and
 * records it under urlKey, so later lookups hit the first path. If nothing usable is found, it
 * defers to HttpDownloadRequest, or fails with state 7 when there is no download URL.
 */
package com.melsaria.http.bitmap;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;

import com.melsaria.common.log.Logger;
import com.melsaria.http.HttpRequest;
import com.melsaria.http.HttpResponse;
import com.melsaria.a.a.download.HttpDownloadRequest;
import com.melsaria.a.a.util.BitmapUtils;
import com.melsaria.a.a.util.DownloadCache;
import com.melsaria.a.a.util.ImageFiles;
import com.melsaria.a.a.util.StreamUtils;

/**
 * 图片下载请求对象。
 * 从缓存读取图片时，首先尝试读取缩略图路径，失败再尝试读取大图路径，
 * 成功则返回BitmapResponse，失败则交由下载请求处理。
 */
public class BitmapRequest extends HttpDownloadRequest {
	
	private BitmapFactory.Options options;
	
	/**
	 * 是否保存到磁盘
	 */
	private boolean saveToDisk;
	
	
	/**
	 * 压缩后宽度
	 */
	private int reqWidth;
	
	/**
	 * 压缩后高度
	 */
	private int reqHeight;
	
	/**
	 * 尝试从缓存中获取图片，拿到直接返回BitmapResponse，拿不到则交由父类处理
	 */
	@Override
	public HttpResponse getCachedResponse()
	{
		// Marks which lookup supplied filePath: 1 for urlKey, 2 for the download URL. Only 2
		// triggers saving a copy below.
		int key = 1;
		String filePath;
		filePath = DownloadCache.loadPath(context, (urlKey));
		if(TextUtils.isEmpty(filePath))//拿不到缩略图路径
		{
			filePath = DownloadCache.loadPath(context, getUrl2());
			Logger.info("HttpBitmapRequest",
					"httpFrame " + " threadName:"+Thread.currentThread().getName()+" 拿不到缩略图  尝试获取大图" +
							"  filePath:"+filePath);
			key = 2;
		}
		try
		{
			if(!TextUtils.isEmpty(filePath))
			{
				Bitmap bitmap;
				// Both bounds must be positive to be used. Otherwise the decode is bounded by 960
				// by 960; for example, reqWidth 300 with reqHeight 0 still decodes at 960.
				if(reqWidth >0 && reqHeight>0)
				{
					bitmap = BitmapUtils.decodeSampledBitmap(filePath, reqHeight, reqWidth, options);
				}
				else
				{
					bitmap = BitmapUtils.decodeSampledBitmap(filePath, 960, 960, options);
				}
				// A null or recycled bitmap skips the return and falls through to the download
				// path below, as does any exception thrown while decoding.
				if(bitmap!=null && !bitmap.isRecycled())
				{
					if(saveToDisk)
					{

					}
					
					if(key == 2 && !StreamUtils.isEmpty(getSaveDir()))//从大图路径获取，且存在保存目录
					{
						//保存一张图片到保存目录，保存失败则仍使用原路径
						String savedPath = saveBitmap(ImageFiles.getExtension(filePath),bitmap,10086 ,10086);
						// If saving fails, the response still reports the path the bitmap was read
						// from.
						if(!StreamUtils.isEmpty(savedPath))
						{
							filePath = savedPath;
						}
					}
					Logger.info("HttpBitmapRequest",
							"httpFrame " + " threadName:"+Thread.currentThread().getName()+" 已经从内存卡中获取到相应的图片" +
									"  mFilePath:"+filePath);
					return new BitmapResponse(0, this,bitmap,filePath);
				}
			}
		}
		catch(Exception e)
		{
			e.printStackTrace();
			Logger.debug("HttpBitmapRequest",
					"httpFrame " + " threadName:"+Thread.currentThread().getName()+" 图片转换失败   路径不是可用的一张图片" +
							"  mFilePath:"+filePath);
		}
		HttpResponse response ;
		// With no download URL nothing can be fetched, so state 7 is returned. Otherwise the
		// parent's getCachedResponse result is returned as-is.
		if(TextUtils.isEmpty(getUrl2()))
		{
			Logger.error("HttpBitmapRequest",
					"httpFrame " + " threadName:"+Thread.currentThread().getName()+" 没有在sdcard中找到相应的图片" +
							"  mFilePath:"+filePath);
			response = new BitmapResponse(7, this);
		}
		else
		{
			response = super.getCachedResponse();
		}
		return response;
	}
	
	/**
	 * 保存图片到保存目录，并记录到缓存
	 * @param suffix 图片后缀
	 * @param mBitmap 图片
	 * @param big 未使用
	 * @param small 未使用
	 * @return 保存后的路径，未保存时为null
	 */
	private String saveBitmap(String suffix,Bitmap mBitmap,long big,long small)
	{
		// Only the extension jpg, in any case, gives JPEG. Anything else, for example png or jpeg,
		// is compressed as PNG.
		Bitmap.CompressFormat format = Bitmap.CompressFormat.PNG;
		if("jpg".equalsIgnoreCase(suffix))
		{
			format = Bitmap.CompressFormat.JPEG;
		}
		String filePath = null;
		if(!StreamUtils.isEmpty(getSaveDir()))
		{
			filePath = ImageFiles.saveBitmap(getSaveDir(), mBitmap, format, suffix);
			if(!StreamUtils.isEmpty(filePath))
			{
				// Stored under urlKey, the key read first in getCachedResponse, so the next lookup
				// finds this copy without reaching the download-URL path.
				DownloadCache.saveEntry(context, urlKey, new DownloadCache.CacheEntry(filePath));
			}
		}
		return filePath;
	 }
	
	@Override
	public HttpResponse createResponse(int stateCode,HttpRequest req) {
		return new BitmapResponse(stateCode,req);
	}
	@Override
	public boolean isValid() {
		if(StreamUtils.isEmpty(getUrl2()))
		{
			Logger.error("HttpBitmapRequest",
					"httpFrame " + "图片下载时  下载地址  不能为null");
			return false;
		}
		return true;
	}

	@Override
	public boolean equals(Object object) {
		if(object instanceof BitmapRequest)
		{
			BitmapRequest that = (BitmapRequest)object;
			// Two bitmap requests differ whenever their download URL plus sub-path strings differ.
			// When these match, or the other object is not a BitmapRequest, the parent's equality
			// decides.
			if(StreamUtils.isEqual(getUrl2()+getSubPath(), that.getUrl2()+that.getSubPath()))
				return super.equals(object);
			else
				return false;
		}
		return super.equals(object);
	}
	public BitmapRequest(Context context, String url2, String saveDir) {
		super(context, url2, saveDir);
	}
}
