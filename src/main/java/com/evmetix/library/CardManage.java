/*
 * Keeps a CardPackage of card records, reads it from default shared preferences when constructed
 * and writes it back after each add or update. Every add or update changes the in-memory package
 * first. It then runs writeProcessKey, which feeds a random non-negative long and CloudCard.device
 * into a native routine and writes the returned bytes to a private app file. Only after that is
 * the whole package serialized into a preference string. The query methods forward to the package.
 * Storage uses Java serialization, reading the byte stream as ISO-8859-1 text and URL-encoding it;
 * loading reverses both steps under a shared static lock.
 */
package com.evmetix.library;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import com.evmetix.library.model.Card;
import com.evmetix.library.model.CardInfo;
import com.evmetix.library.model.MapCard;
import com.evmetix.library.model.TransportationCard;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.security.SecureRandom;
import java.util.ArrayList;

class CardManage implements Serializable{

	/**
	 * Never null once the constructor has run, because a failed or empty load is replaced by a new
	 * CardPackage.
	 */
	private CardPackage mCardPackage;//卡数据
	private static final long serialVersionUID = 95639415864628858L;

	private Context context;
	/**
	 * Static, so saves and loads from every CardManage instance in the process run one at a time
	 * against the same preference entry.
	 */
	private static Object lock = new Object();
	private static String prefKey = "CARDMANAGE";
	
	private int counter = 0;
	/**
	 * Set by startSingleWork; writeProcessKey clears it to null in its finally block, including
	 * when it runs on the caller's thread from addCard or updataCard.
	 */
	private Thread work = null;//单工作线程
	/**
	 * Name of the file under the app files directory that receives the native output; it is
	 * replaced on each writeProcessKey run.
	 */
	String FILE_NAME = "asttfhgr65e31";

	
	public CardManage(Context context) {
		this.context = context;
		// loadPackage yields null both on first run (no stored string) and when the stored string
		// cannot be read back, so both cases start from an empty package.
		mCardPackage = loadPackage(context);
		if (mCardPackage == null) {
			mCardPackage = new CardPackage();
		}
	}
	//添加卡，无key
	protected boolean addCard(Card card, byte[] cardData) throws Exception 
	{
		try{
			mCardPackage.addCard(card, cardData, null);
			// writeProcessKey catches and logs its own exceptions, so a failure there does not
			// stop the package from being saved.
			writeProcessKey();
			// If saving throws IOException, the in-memory package already holds the new card while
			// the stored copy does not; the exception reaches the caller and true is not returned.
			savePackage(context, mCardPackage);
			return true;
		}catch(Exception e){
			throw e;
		}
	}

	protected boolean addCard(Card card, byte[] cardData, byte[] cardKey) throws Exception 
	{
		try{
			mCardPackage.addCard(card, cardData, cardKey);
			writeProcessKey();
			savePackage(context, mCardPackage);
			return true;
		}catch(Exception e){
			throw e;
		}
	}
	//更新卡，无key
	protected synchronized boolean updataCard(Card card, byte[] cardData) throws Exception {
		try{
			mCardPackage.updateCard(card, cardData, null);
			writeProcessKey();
			savePackage(context, mCardPackage);
			return true;
		}catch(Exception e){
			e.printStackTrace();
			throw e;
		}
	}

	protected synchronized boolean updataCard(Card card, byte[] cardData, byte[] cardKey) throws Exception {
		try {
			mCardPackage.updateCard(card, cardData, cardKey);
			writeProcessKey();
			savePackage(context, mCardPackage);
			return true;
		} catch (Exception e) {
			e.printStackTrace();
			throw e;
		}

	}
	/**
	 * The card argument is not read; the package's default list is returned as is.
	 */
	protected ArrayList<Card> getDefaultList(Card card) {
		return  mCardPackage.getDefaults();
	}

	protected boolean getTransportationCardState(){
		return mCardPackage != null ? mCardPackage.isCardNormal() : false;
	}
	protected boolean isHaveCardData(){
		// Returns the negation of CardPackage.isHaveCardData, and false when there is no package.
		return mCardPackage != null ? !mCardPackage.isHaveCardData() :false;
	}
	protected boolean getCardkeyState(){
		return mCardPackage != null ? mCardPackage.isKeyInvalid() :false;
	}

	protected boolean getCardisLock(){
		return mCardPackage != null ? mCardPackage.isCardLock() :false;
	}


	/**
	 * Falls back to 0 when there is no package.
	 */
	protected int cardState(){
		return mCardPackage != null ? mCardPackage.queryCardState() : 0;
	}

	protected TransportationCard getTransportationCard(Card card) {
		if (card == null) {
			CardUtils.printLog("查询卡信息：card为空");
			return null;
		} else {
			if (mCardPackage != null) {
				TransportationCard transportationCard = null;

				// With a defaults list present, the detail is fetched only if some default shares
				// the requested card type: defaults of types 0001 and 0002 with a request for 0003
				// leave the result null. A null defaults list skips the filter.
				ArrayList<Card>cards = mCardPackage.getDefaults();
				if(cards != null){
					for(int i = 0; i < cards.size(); i++){
						if(cards.get(i).getCardType().equals(card.getCardType())){
							transportationCard = mCardPackage.queryCardDetail(card);
						}
					}
				}else{
					transportationCard = mCardPackage.queryCardDetail(card);
				}
				return transportationCard;
			} else {
				return null;
			}
		}
	}

	protected CardInfo getCardInfo() {
		return mCardPackage != null ? mCardPackage.getCardinfo() : null;
	}

	protected ArrayList<Card> getCardList(Card card) {
		// Flattens nested lists: the cards of each MapCard's getCardList(null) are appended in
		// order, so two entries holding 2 and 3 cards give one list of 5.
		ArrayList<MapCard> cards = mCardPackage.getCardList(card);
		ArrayList<Card> flodercards = new ArrayList<Card>();
		int size = cards.size();
		for (int i = 0; i < size; i++) {
			ArrayList<Card> folderCardList = cards.get(i).getCardList(null);
			int fsize = folderCardList.size();
			for (int j = 0; j < fsize; j++) {
				flodercards.add(folderCardList.get(j));
			}
		}
		return flodercards;
	}
	
	private void savePackage(Context context, CardPackage cardPackage) throws IOException {
		synchronized (lock) {
			SharedPreferences prefs = PreferenceManager
					.getDefaultSharedPreferences(context);
			// commit writes synchronously, so the stored string matches the package when this
			// returns.
			prefs.edit().putString(prefKey, serialize(cardPackage)).commit();

		}
	}

	private CardPackage loadPackage(Context context) {
		synchronized (lock) {
			SharedPreferences prefs = PreferenceManager
					.getDefaultSharedPreferences(context);
			// The empty default for a missing key makes deserialize return null, which the
			// constructor turns into a new package.
			String packageStr = prefs.getString(prefKey, "");
			Object obj = null;
			try {
				// Read failures are swallowed and leave obj null, which has the same effect as
				// having nothing stored.
				obj = (CardPackage) deserialize(packageStr);
			} catch (ClassNotFoundException e) {
			} catch (IOException e) {
			}
	
			return ((CardPackage) obj);
		}
	}

	private String serialize(Object obj) throws IOException {
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		ObjectOutputStream oos = new ObjectOutputStream(baos);
		oos.writeObject(obj);
		// ISO-8859-1 maps each byte 0 to 255 to exactly one character, so the bytes survive the
		// trip through a String. URL encoding then gives ASCII text, for example byte 0x00 becomes
		// %00.
		String string = baos.toString("ISO-8859-1");
		String retStr = URLEncoder.encode(string, "UTF-8");
		oos.close();
		baos.close();
		return retStr;
	}

	private Object deserialize(String string) throws IOException,
			ClassNotFoundException {
		if (TextUtils.isEmpty(string)) {
			return null;
		} else {
			String formatStr = URLDecoder.decode(string, "UTF-8");
			// Reverses serialize: URL-decode, then turn each character back into its single
			// ISO-8859-1 byte.
			ByteArrayInputStream bais = new ByteArrayInputStream(formatStr.getBytes("ISO-8859-1"));
			ObjectInputStream ois = new ObjectInputStream(bais);
			Object obj = ois.readObject();
			ois.close();
			bais.close();
			return obj;
		}
	}
	/**
	 * Big-endian split: j = 0 takes bits 63 to 56, so 0x0102030405060708 becomes the bytes 01, 02
	 * up to 08.
	 */
	private byte[] toBytes(long i) {
		byte[] result = new byte[8];
		for (int j = 0; j < 8; j++) {
			result[j] = (byte) (i >> (64 - (j + 1) * 8) & 0xFF);
		}
		return result;
	}
	/**
	 * Native declarations whose bodies are outside Java; of these, only calProcessKeyParams is
	 * called in this class.
	 */
	protected native void setPackageName(byte[] amdin1, byte[] admin2);
	protected native int initCos(byte cosData[]);
	protected native int update(byte c[]);
	protected native int update(byte c[], byte cosKey[]);
	protected native void delete();
	protected native int getHistoryCount();
    protected native byte[] getCosVer();
	protected native byte[] getHistory();
	private native byte[] calProcessKeyParams(byte[] random, byte[] sn);
	/**
	 * Lets startSingleWork run writeProcessKey on its own thread rather than the caller's.
	 */
	class workRunnable implements Runnable {

		@Override
		public void run() {
			writeProcessKey();
		}
		
	} 
	
	/** 单工作线程加载流程参数 */
	protected void startSingleWork() {
		// Any live earlier worker is interrupted and the field dropped, then a new thread is
		// always created and started; exceptions at any step are discarded.
		try {
			try {
				if (work != null && work.isAlive()) {
					work.interrupt();
				}
			} catch (Exception e) {
			} finally {
				work = null;
			}
			if (work == null) {
				work = new Thread(new workRunnable());
			}
			work.start();
		} catch (Exception e) {
		}
	}
	private void writeProcessKey(){
		try{
		CardUtils.print("startWork__startSingleWork_start");
		// 产生非负随机数
		byte[] inRandoms = toBytes(new SecureRandom().nextLong() & Long.MAX_VALUE);
		CardUtils.print("随机数值：" + CardUtils.toHexString(inRandoms));
		byte[] outParmas = calProcessKeyParams(inRandoms, CloudCard.device);
			// A null result writes nothing and leaves any earlier file in place.
			if (outParmas != null) {
				FileOutputStream outStream = null;
				try {
					File file = new File(context.getFilesDir(),FILE_NAME);
					// The old file is removed before reopening; MODE_PRIVATE keeps the new file
					// readable only by this app.
					if (file.exists()) {
						file.delete();
					}
					outStream = context.openFileOutput(FILE_NAME, Context.MODE_PRIVATE);
				} catch (Exception e) {
					CardUtils.print("startWork___FileOutputStream_Exception" + e.toString());
					CardUtils.printException(e);
				}
            	// If opening failed, outStream is still null here and the resulting exception is
            	// caught and logged by the outer catch.
            	try {
					outStream.write(outParmas);
					CardUtils.print("startWork___计算结束");
				} catch (IOException e) {
					CardUtils.printException(e);
				} finally {
					try {
						outStream.close();
					} catch (IOException e) {
						CardUtils.printException(e);
					}
				}
			}
		}
		catch (Exception e) {
			CardUtils.print("Exception>> " + e.toString());
			CardUtils.printException(e);
		} finally{
			work=null;
        }
	}
}
