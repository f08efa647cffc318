/*
 * Creates and opens the order.db SQLite file at schema version 1, defining the single cardorder
 * table that OrderDao reads and writes.
 */
package raltenex.yc.com.pingdingshanui.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

public class OrderDbHelper extends SQLiteOpenHelper {
	private static final String DB_NAME = "order.db";
	private static final int DB_VERSION = 1;

	public OrderDbHelper(Context context) {
		super(context, DB_NAME, null, DB_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// Apart from the autoincrement _id, the columns have no declared type, so SQLite keeps
		// whatever values are given. OrderDao passes strings for all of them.
		String sql = "create table cardorder (_id integer primary key autoincrement,"
				+ "orderseq,psamnum,sessionid,tac,upflag,uptime,upday,amount);";
		db.execSQL(sql);
		Log.e("RechargeCardDatabaseHelper", "onCreate: \ufffd\ufffd\ufffd\u077f\u2d34\ufffd\ufffd\ufffd\u0279\ufffd");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}
}
