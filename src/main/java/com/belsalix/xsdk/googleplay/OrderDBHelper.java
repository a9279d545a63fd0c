/*
 * Stores purchase orders in a table named order in the app's xsdk SQLite database, keyed in
 * practice by order number, and reads them back as string maps. init must run first with an
 * activity: it creates the table and keeps the activity, which each later call uses to find the
 * database path; without it the add methods return quietly while the read methods throw. Rows come
 * either from a Billing Purchase or from a map shaped like those the read methods return, and
 * addValue2Db updates the existing row for that order number or inserts a new one.
 */
package com.belsalix.xsdk.googleplay;

import android.app.Activity;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.android.billingclient.api.Purchase;
import com.belsalix.xsdk.XSDKSQLiteOpenHelper;

import java.util.HashMap;
import java.util.Vector;

public class OrderDBHelper {

    private static OrderDBHelper instance = null;
    private Activity mActivity;
    /**
     * Quoted because ORDER is an SQL keyword; the quoted name is used in every statement and table
     * argument.
     */
    private String TABLE_NAME = "\"order\"";

    /**
     * No primary key or unique constraint, so one row per order_no holds only because addValue2Db
     * searches before inserting.
     */
    private String sql_create_table = "" +
            "CREATE TABLE IF NOT EXISTS " + TABLE_NAME +
            " (" +
            "order_no varchar(64)," +
            "user_id varchar(32)," +
            "call_url varchar(128)," +
            "google_order_id varchar(128)," +
            "package_name varchar(64)," +
            "product_id varchar(64)," +
            "purchase_time int," +
            "purchase_state int," +
            "purchase_token varchar(256)," +
            "quantity int," +
            "acknowledged int," +
            "status int" +
            ")";

    public static OrderDBHelper getInstance() {
        if (instance == null) {
            // Created lazily without locking; mActivity stays null until init is called.
            instance = new OrderDBHelper();
        }

        return instance;
    }

    /**
     * The create statement uses IF NOT EXISTS, so a repeated init leaves an existing table and its
     * rows in place.
     */
    public void init(Activity activity) {
        mActivity = activity;
        String db_path = mActivity.getDatabasePath("xsdk").getAbsolutePath();
        XSDKSQLiteOpenHelper openHelper = XSDKSQLiteOpenHelper.getInstance(mActivity, db_path);
        XSDKSQLiteOpenHelper.getInstance(mActivity, db_path).getWritableDatabase();
        openHelper.createDb(sql_create_table);
        openHelper.close();
    }

    /**
     * With a null purchase only order_no, user_id, call_url and status are written; on an update
     * the other columns keep their stored values, since ContentValues sets only the columns it
     * holds.
     */
    public void addOrderInfo2Db(String out_trade_no, String user_id, Purchase purchase, String call_url, int status) {
        try {
            if (mActivity == null) {
                return;
            }

            ContentValues values = getContentValues(out_trade_no, user_id, purchase, call_url, status);
            addValue2Db(out_trade_no, values);
        } catch (Exception e) {

        }
    }

    /**
     * orderInfo is keyed by column name, as getOrderList and getOrderInfoByOrderNo return it, so a
     * read map can be written back with a new status.
     */
    public void addOrderInfo2Db(HashMap<String, String> orderInfo, int status) {
        try {
            if (mActivity == null) {
                return;
            }

            ContentValues values = getContentValues(orderInfo, status);
            // The row is matched by the order_no inside the map, so the map must carry that key.
            addValue2Db(orderInfo.get("order_no"), values);
        } catch (Exception e) {
        }
    }

    private void addValue2Db(String order_no, ContentValues values) {
        try {
            String db_path = mActivity.getDatabasePath("xsdk").getAbsolutePath();
            XSDKSQLiteOpenHelper openHelper = XSDKSQLiteOpenHelper.getInstance(mActivity, db_path);
            SQLiteDatabase db = openHelper.getWritableDatabase();
            String sql_search = "select * from " + TABLE_NAME + " where order_no = ?";
            Cursor c = db.rawQuery(sql_search, new String[]{String.valueOf(order_no)});
            // A matching row means update, so a second call with the same order number overwrites
            // its columns, e.g. status 0 then 1, instead of adding a row.
            if (c.getCount() > 0) {
                db.update(TABLE_NAME, values, "order_no=?", new String[]{order_no});
                db.close();
            } else {
                db.insert(TABLE_NAME, null, values);
                db.close();
            }
        } catch (Exception e) {

        }
    }

    /**
     * Only the first product id of the purchase is stored; acknowledged is a boolean, which
     * Android binds as 1 or 0 and the readers return as "1" or "0".
     */
    private static ContentValues getContentValues(String out_trade_no, String user_id, Purchase purchase, String call_url,  int status) {
        ContentValues values = new ContentValues();
        values.put("order_no", out_trade_no);
        values.put("user_id", user_id);
        values.put("call_url", call_url);
        if (purchase != null) {
            values.put("google_order_id", purchase.getOrderId());
            values.put("package_name", purchase.getPackageName());
            values.put("product_id", purchase.getProducts().get(0));
            // purchase_time is epoch milliseconds, beyond a 32-bit int; SQLite int columns hold
            // 64-bit integers and the readers use getLong.
            values.put("purchase_time", purchase.getPurchaseTime());
            values.put("purchase_state", purchase.getPurchaseState());
            values.put("purchase_token", purchase.getPurchaseToken());
            values.put("quantity", purchase.getQuantity());
            values.put("acknowledged", purchase.isAcknowledged());
        }
        values.put("status", status);

        return values;
    }

    /**
     * Every value here is a string; the int columns' integer affinity turns numeric text such as
     * "1" back into integers, so a map from the readers round-trips, while keys missing from the
     * map are written as NULL.
     */
    private static ContentValues getContentValues(HashMap<String, String> orderInfo, int status) {
        ContentValues values = new ContentValues();
        values.put("order_no", orderInfo.get("order_no"));
        values.put("user_id", orderInfo.get("user_id"));
        values.put("call_url", orderInfo.get("call_url"));
        if (orderInfo != null) {
            values.put("google_order_id", orderInfo.get("google_order_id"));
            values.put("package_name", orderInfo.get("package_name"));
            values.put("product_id", orderInfo.get("product_id"));
            values.put("purchase_time", orderInfo.get("purchase_time"));
            values.put("purchase_state", orderInfo.get("purchase_state"));
            values.put("purchase_token", orderInfo.get("purchase_token"));
            values.put("quantity", orderInfo.get("quantity"));
            values.put("acknowledged", orderInfo.get("acknowledged"));
        }
        values.put("status", status);

        return values;
    }

    /**
     * Returns one map per row for userId, in the order SQLite yields them, using column names as
     * keys; an empty Vector when the user has no orders.
     */
    public Vector<HashMap<String, String>> getOrderList(String userId) {
        String db_path = mActivity.getDatabasePath("xsdk").getAbsolutePath();
        XSDKSQLiteOpenHelper openHelper = XSDKSQLiteOpenHelper.getInstance(mActivity, db_path);
        SQLiteDatabase db = openHelper.getWritableDatabase();
        String sql = "select * from " + TABLE_NAME + " where user_id = ?";
        Cursor c = db.rawQuery(sql, new String[]{String.valueOf(userId)});
        // On an empty result moveToFirst fails and isAfterLast is already true, so the loop body
        // never runs.
        c.moveToFirst();
        Vector<HashMap<String, String>> ret = new Vector<>();

        while (!c.isAfterLast()) {
            HashMap<String, String> item = new HashMap<>();
            int i = 0;

            //orderNo
            i = c.getColumnIndex("order_no");
            if (i >= 0) {
                item.put("order_no", c.getString(i));
            }

            //user_id
            i = c.getColumnIndex("user_id");
            if (i >= 0) {
                item.put("user_id", c.getString(i));
            }

            //google_order_id
            i = c.getColumnIndex("google_order_id");
            if (i >= 0) {
                item.put("google_order_id", c.getString(i));
            }

            //package_name
            i = c.getColumnIndex("package_name");
            if (i >= 0) {
                item.put("package_name", c.getString(i));
            }

            //product_id
            i = c.getColumnIndex("product_id");
            if (i >= 0) {
                item.put("product_id", c.getString(i));
            }

            //purchase_time
            i = c.getColumnIndex("purchase_time");
            if (i >= 0) {
                // Numeric columns go through getLong or getInt, so a NULL stored value comes back
                // as "0".
                item.put("purchase_time", String.valueOf(c.getLong(i)));
            }

            //purchase_state
            i = c.getColumnIndex("purchase_state");
            if (i >= 0) {
                item.put("purchase_state", String.valueOf(c.getInt(i)));
            }

            //purchase_token
            i = c.getColumnIndex("purchase_token");
            if (i >= 0) {
                // String.valueOf turns a NULL token into the text "null", whereas the plain
                // getString columns above yield a Java null.
                item.put("purchase_token", String.valueOf(c.getString(i)));
            }

            //quantity
            i = c.getColumnIndex("quantity");
            if (i >= 0) {
                item.put("quantity", String.valueOf(c.getInt(i)));
            }

            //acknowledged
            i = c.getColumnIndex("acknowledged");
            if (i >= 0) {
                item.put("acknowledged", String.valueOf(c.getInt(i)));
            }

            //status
            i = c.getColumnIndex("status");
            if (i >= 0) {
                item.put("status", String.valueOf(c.getInt(i)));
            }

            //call_url
            i = c.getColumnIndex("call_url");
            if (i >= 0) {
                item.put("call_url", String.valueOf(c.getString(i)));
            }

            ret.add(item);
            c.moveToNext();
        }

        c.close();

        db.close();

        return ret;
    }

    /**
     * Reads the first row for orderNo into the same keys getOrderList uses; an unknown number
     * returns an empty map, not null.
     */
    public HashMap<String, String> getOrderInfoByOrderNo(String orderNo) {
        String db_path = mActivity.getDatabasePath("xsdk").getAbsolutePath();
        XSDKSQLiteOpenHelper openHelper = XSDKSQLiteOpenHelper.getInstance(mActivity, db_path);
        SQLiteDatabase db = openHelper.getWritableDatabase();
        String sql = "select * from " + TABLE_NAME + " where order_no = ?";
        Cursor c = db.rawQuery(sql, new String[]{String.valueOf(orderNo)});
        HashMap<String, String> item = new HashMap<>();

        if (c.getCount() > 0) {
            c.moveToFirst();

            int i = 0;

            //orderNo
            i = c.getColumnIndex("order_no");
            if (i >= 0) {
                item.put("order_no", c.getString(i));
            }

            //user_id
            i = c.getColumnIndex("user_id");
            if (i >= 0) {
                item.put("user_id", c.getString(i));
            }

            //google_order_id
            i = c.getColumnIndex("google_order_id");
            if (i >= 0) {
                item.put("google_order_id", c.getString(i));
            }

            //package_name
            i = c.getColumnIndex("package_name");
            if (i >= 0) {
                item.put("package_name", c.getString(i));
            }

            //product_id
            i = c.getColumnIndex("product_id");
            if (i >= 0) {
                item.put("product_id", c.getString(i));
            }

            //purchase_time
            i = c.getColumnIndex("purchase_time");
            if (i >= 0) {
                item.put("purchase_time", String.valueOf(c.getLong(i)));
            }

            //purchase_state
            i = c.getColumnIndex("purchase_state");
            if (i >= 0) {
                item.put("purchase_state", String.valueOf(c.getInt(i)));
            }

            //purchase_token
            i = c.getColumnIndex("purchase_token");
            if (i >= 0) {
                item.put("purchase_token", String.valueOf(c.getString(i)));
            }

            //quantity
            i = c.getColumnIndex("quantity");
            if (i >= 0) {
                item.put("quantity", String.valueOf(c.getInt(i)));
            }

            //acknowledged
            i = c.getColumnIndex("acknowledged");
            if (i >= 0) {
                item.put("acknowledged", String.valueOf(c.getInt(i)));
            }

            //status
            i = c.getColumnIndex("status");
            if (i >= 0) {
                item.put("status", String.valueOf(c.getInt(i)));
            }

            //call_url
            i = c.getColumnIndex("call_url");
            if (i >= 0) {
                item.put("call_url", String.valueOf(c.getString(i)));
            }


            c.close();
        }
        db.close();

        return item;
    }

}
