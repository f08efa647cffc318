/*
 * Keeps cards grouped by type in a serializable map, and calls native routines that create,
 * update, read and check card data for CloudCard.device. addCard and updateCard run the native
 * create or update first, and change the map only when it returns 0. The listing methods read only
 * the map, while the detail, info and state methods read only native data.
 */
package com.evmetix.library;

import android.text.TextUtils;

import com.evmetix.library.model.Card;
import com.evmetix.library.model.CardInfo;
import com.evmetix.library.model.MapCard;
import com.evmetix.library.model.TransportationCard;
import com.evmetix.library.model.net.JsonRequestModel;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * 卡片包
 */
public class CardPackage implements Serializable{
	private static final long serialVersionUID = -6760054277511660060L;

	private static byte[] cachedData=null;
	/**
	 * The key is the card's type string, and each value holds that type's cards and its default.
	 * As an instance field, it is the package's serialized state.
	 */
	private HashMap<String, MapCard> map = new HashMap<String, MapCard>();
	
	/**
	 * 添加卡片
	 * @param card 卡片
	 * @param secBuf 软加密文
	 * @param helidBuf 硬加密文
	 * @throws Exception
	 */
	protected void addCard(Card card,byte[] secBuf, byte[] helidBuf) throws Exception{
		// Rejects a null card, or one without a type or code, before any native call is made.
		if(card==null||TextUtils.isEmpty(card.getCardType())||TextUtils.isEmpty(card.getCardCode()))throw new NullPointerException("Card异常");
		int re = -1;
		// The three-argument native form also takes the hard-encrypted buffer and the device
		// identifier. It is chosen when "2.0" ends with the request version, as it does for
		// version "2.0". Otherwise only the soft-encrypted buffer goes to native code.
		if("2.0".endsWith(JsonRequestModel.ver)){
			 re= create(secBuf, helidBuf,CloudCard.device);
		}else{
			re = create(secBuf);
		}
		// Any nonzero native result aborts with that code in the message and leaves the map
		// unchanged.
		if(re!=0)throw new NullPointerException("生成卡信息失败"+re);
		MapCard mapCard = map.get(card.getCardType());
		if(mapCard==null){
			mapCard = new MapCard(card.getCardType());
		}
		mapCard.addCard(card);
		// The card just added becomes its type's default, so getDefaults reflects the latest add
		// or update.
		mapCard.setDefault(card);
		map.put(card.getCardType(), mapCard);
	}
	
	/**
	 * 更新卡片
	 * @param card 卡片
	 * @param secBuf 软加密文
	 * @param helidBuf 硬加密文
	 * @throws Exception
	 */
	protected void updateCard(Card card,byte[] secBuf, byte[] helidBuf) throws Exception{
		if(card==null||TextUtils.isEmpty(card.getCardType())||TextUtils.isEmpty(card.getCardCode()))throw new NullPointerException("Card异常");
		int re = -1;
		if("2.0".endsWith(JsonRequestModel.ver)){
			 re= update(secBuf, helidBuf,CloudCard.device);
		}else{
			re = update(secBuf);
		}
		if(re!=0)throw new NullPointerException("生成卡信息失败："+re);
		MapCard mapCard = map.get(card.getCardType());
		if(mapCard==null){
			mapCard = new MapCard(card.getCardType());
		}
		// Same flow as addCard, except the existing group is asked to update the card.
		mapCard.updataCard(card);
		mapCard.setDefault(card);
		map.put(card.getCardType(), mapCard);
	}
	
	/**
	 * 得到所有卡片
	 * @param card 为null时返回全部，否则只返回该类型的卡片
	 * @return 卡片集合
	 */
	protected ArrayList<MapCard> getCardList(Card card){
		ArrayList<MapCard> list =new ArrayList<MapCard>();
		// An invalid filter type throws inside the loop and is caught per entry, so the caller
		// gets an empty list rather than an exception.
		for(Map.Entry<String, MapCard> entry: map.entrySet()){
			try {
				if(card!=null){
					if(card.getCardType()==null||card.getCardType().length()!=4)
						throw new  NullPointerException("card.getCardType() is null");
					if(card.getCardType().equals(entry.getKey()))
						list.add(entry.getValue());
				}else{
					list.add(entry.getValue());
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return list;
	}
	
	
	/**
	 * 查找卡
	 * @param card 卡片
	 * @return 最新卡片
	 */
	protected Card queryCard(Card card) {
		// If no group exists for the card's type, this is null and the next line throws
		// NullPointerException.
		MapCard cardBigList = map.get(card.getCardType()); 
		return cardBigList.getCard(card);
	}
	

	/**
	 * 查找卡详情
	 * @param card 卡片
	 * @return 最新卡片详情
	 */
	protected TransportationCard queryCardDetail(Card card)  {
		TransportationCard trans=null;
		CardUtils.print("Device:"+CardUtils.toHexString(CloudCard.device));
		// Card detail comes from native code for the device, not from the map. Null bytes give a
		// null result.
		byte[] query = query(CloudCard.device);
		if(query==null){
			CardUtils.printLog("查询卡信息：query is null");
		}else{
			CardUtils.print("query:"+CardUtils.toHexString(query));
			trans = new TransportationCard();
			trans.setData(query);
		}
		return trans;
	}
	
	/**
	 * 查找基础卡信息
	 * @return 基础卡信息
	 */
	protected CardInfo getCardinfo() {
		CardInfo cardinfo=null;
		
		byte[] query = getCardinfo(CloudCard.device);
		if(query==null){
			CardUtils.printLog("查询卡信息：query is null");
		}else{
			cardinfo = new CardInfo();
			cardinfo.setData(query);
		}
		return cardinfo;
	}
	
	/**
	 * 查找卡状态
	 * @return 卡片状态码
	 */
	protected int queryCardState(){
		// Each state check calls native code anew; isCardLock may call it twice, once per compared
		// code.
		return state(CloudCard.device);
	}
	
	/**
	 *检测是否为无效卡 
	 */
	protected boolean isKeyInvalid(){
		return queryCardState()==203;
	}
	
	/**
	 * 检测卡是否锁定
	 */
	protected boolean isCardLock(){
		return queryCardState()==193||queryCardState()==194;
	}
	
	/**
	 * true：正常卡片
	 */
	protected boolean isCardNormal(){
		return queryCardState()==0;
	}
	
	/**
	 * 检测数据是否损坏
	 */
	protected boolean isCardDataUnnormal(){
		return queryCardState()==239;
	}
	
	/**
	 * 检测状态码是否为224（有卡数据）
	 */
	protected boolean isHaveCardData(){
		return queryCardState()==224;
	}
	
	/**
	 * 得到默认卡的集合
	 * @return 每种卡类型的默认卡
	 */
	protected ArrayList<Card> getDefaults(){
		ArrayList<Card> defaultss =new ArrayList<Card>();
		for(Map.Entry<String, MapCard> entry: map.entrySet()){
			try {
				Card default1 = entry.getValue().getDefault();
				defaultss.add(default1);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return defaultss;
	}
	
	protected int size(){
		return map.size();
	}

	private native int create(byte[] sebuf);
	
	private native int update(byte[] sebuf);

	private native byte[] query(byte[] device);

	/**
	 * 
	 * @param sebuf 软加密密文
	 * @param helibuf 硬加密密文
	 * @param device 设备标识
	 */
	private native int create(byte[] sebuf, byte[] helibuf, byte[] device);
	
	/**
	 * 
	 * @param sebuf 软加密密文
	 * @param helibuf 硬加密密文
	 * @param device 设备标识
	 */
	private native int update(byte[] sebuf, byte[] helibuf, byte[] device);
	

	/**
	 * jni获取卡片状态
	 * @return 卡片状态码
	 */
	private native int state(byte[] device);
	
	/**
	 * jni获取卡基本信息
	 * @return 卡基本信息
	 */
	private native byte[] getCardinfo(byte[] device);


}
