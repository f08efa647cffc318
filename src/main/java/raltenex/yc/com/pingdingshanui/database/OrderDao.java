/*
 * Reads and writes rows of the cardorder table created by OrderDbHelper, using orderseq as the key
 * for updates, deletes and single-key queries. Each method opens the database from the shared
 * helper, runs one statement and closes the database before returning, so no connection is held
 * between calls. Query methods copy every row into a new OrderInfo, putting the psamnum column
 * into the imei field. They return an empty list when nothing matches.
 */
package raltenex.yc.com.pingdingshanui.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;

public class OrderDao {
	/**
	 * Built once in the constructor and reused by every method, so all calls share the same
	 * database file and schema.
	 */
	public OrderDbHelper dbHelper;
	public Context context;

	public OrderDao(Context context) {
		this.context = context;
		dbHelper = new OrderDbHelper(this.context);
	}
	/**
	 * 插入 卡片数据 到 卡片订单数据库中---用此方法
	 */
	public void insertOrder(String orderseq, String psamnum, String sessionid, String tac, String upflag, String uptime, String upday, String amount) {
		// All eight columns are stored as strings, and _id is filled in by the table's
		// autoincrement key. The table has no unique constraint on orderseq, so inserting the same
		// orderseq twice makes two rows.
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		ContentValues values = new ContentValues();
		values.put("orderseq", orderseq);
		values.put("psamnum", psamnum);
		values.put("sessionid", sessionid);
		values.put("tac", tac);
		values.put("upflag", upflag);
		values.put("uptime", uptime);
		values.put("upday", upday);
		values.put("amount", amount);
		db.insert("cardorder", null, values);
		db.close();
	}
	/**
	 * 删除orderSeq的记录
	 */
	public void deleteOrder(String orderSeq){
		SQLiteDatabase db =  dbHelper.getWritableDatabase();
		// Removes every row whose orderseq equals the argument, including duplicates. An unknown
		// orderseq deletes nothing.
		db.delete("cardorder", "orderseq=?", new String[]{orderSeq});
		db.close();
	}

	/**
	 * 根据orderSeq修改其他的信息
	 */
	public void updateOrder(String orderseq, String psamnum, String sessionid, String tac, String upflag, String uptime, String upday, String amount){
		SQLiteDatabase db = dbHelper.getReadableDatabase();
		ContentValues values = new ContentValues();
		values.put("orderseq", orderseq);
		values.put("psamnum", psamnum);
		values.put("sessionid", sessionid);
		values.put("tac", tac);
		values.put("upflag", upflag);
		values.put("uptime", uptime);
		values.put("upday", upday);
		values.put("amount", amount);
		// Overwrites every column of each row matching orderseq, writing orderseq back with the
		// same value. If no row matches, nothing is changed and no row is inserted.
		db.update("cardorder",values,"orderseq=?",new String[]{orderseq});
		db.close();
	}
	/**
	 * 查询所有的信息
	 */
	public ArrayList<OrderInfo> getAllOrders() {
		SQLiteDatabase db = dbHelper.getReadableDatabase();
		ArrayList<OrderInfo> infoList = new ArrayList<>();
		// Columns are looked up by name below, so the order of columns in the table does not
		// matter.
		Cursor cursor = db.rawQuery("select * from cardorder", null);
		while (cursor.moveToNext()) {
			OrderInfo information = new OrderInfo();
			information.setOrderseq(cursor.getString(cursor.getColumnIndex("orderseq")));
			information.setAmount(cursor.getString(cursor.getColumnIndex("amount")));
			// The psamnum column is stored in the imei field of OrderInfo.
			information.setImei(cursor.getString(cursor.getColumnIndex("psamnum")));
			information.setSessionid(cursor.getString(cursor.getColumnIndex("sessionid")));
			information.setTac(cursor.getString(cursor.getColumnIndex("tac")));
			information.setUpday(cursor.getString(cursor.getColumnIndex("upday")));
			information.setUpflag(cursor.getString(cursor.getColumnIndex("upflag")));
			information.setUptime(cursor.getString(cursor.getColumnIndex("uptime")));
			infoList.add(information);
		}
		// The cursor is closed before the database because it reads from that connection.
		cursor.close();
		db.close();
		return infoList;
	}
	/**
	 * "upflag" 查询卡片记录等于 upflag这个值的记录。
	 */
	public ArrayList<OrderInfo> getOrdersByUpflag(String upflag) {
		SQLiteDatabase db = dbHelper.getReadableDatabase();
		ArrayList<OrderInfo> infoList = new ArrayList<>();
		// String.valueOf turns a null upflag into the text "null". Such a call matches rows
		// holding that text, not rows whose upflag is SQL NULL.
		Cursor cursor = db.rawQuery("select * from cardorder where upflag =?", new String[]{String.valueOf(upflag)});
		while (cursor.moveToNext()) {
			OrderInfo information = new OrderInfo();
			information.setAmount(cursor.getString(cursor.getColumnIndex("amount")));
			information.setOrderseq(cursor.getString(cursor.getColumnIndex("orderseq")));
			information.setImei(cursor.getString(cursor.getColumnIndex("psamnum")));
			information.setSessionid(cursor.getString(cursor.getColumnIndex("sessionid")));
			information.setTac(cursor.getString(cursor.getColumnIndex("tac")));
			information.setUpday(cursor.getString(cursor.getColumnIndex("upday")));
			information.setUpflag(cursor.getString(cursor.getColumnIndex("upflag")));
			information.setUptime(cursor.getString(cursor.getColumnIndex("uptime")));
			infoList.add(information);
		}
		cursor.close();
		db.close();
		return infoList;
	}
	/**
	 * 根据orderseq 查询以orderseq为准的记录。
	 */
	public ArrayList<OrderInfo> getOrdersByOrderseq(String orderseq) {
		SQLiteDatabase db = dbHelper.getReadableDatabase();
		ArrayList<OrderInfo> infoList = new ArrayList<>();
		// Because orderseq is not unique, this can return more than one row for one key.
		Cursor cursor = db.rawQuery("select * from cardorder where orderseq =?", new String[]{String.valueOf(orderseq)});
		while (cursor.moveToNext()) {
			OrderInfo information = new OrderInfo();
			information.setAmount(cursor.getString(cursor.getColumnIndex("amount")));
			information.setOrderseq(cursor.getString(cursor.getColumnIndex("orderseq")));
			information.setImei(cursor.getString(cursor.getColumnIndex("psamnum")));
			information.setSessionid(cursor.getString(cursor.getColumnIndex("sessionid")));
			information.setTac(cursor.getString(cursor.getColumnIndex("tac")));
			information.setUpday(cursor.getString(cursor.getColumnIndex("upday")));
			information.setUpflag(cursor.getString(cursor.getColumnIndex("upflag")));
			information.setUptime(cursor.getString(cursor.getColumnIndex("uptime")));
			infoList.add(information);
		}
		cursor.close();
		db.close();
		return infoList;
	}
}
