/*
 * Keeps offer, sign-in, alarm and upgrade-package records in a local SQLite database, and every
 * value passes through encodeValue before it is written and through decodeValue after it is read.
 * Each static data method gets the shared helper through getInstance, opens a writable database,
 * does its reads or writes, and closes the database in a finally block. Lookups compare encoded
 * values in WHERE clauses and IN lists, so they find a row only if encodeValue gives the same text
 * for the same input each time. Most failures are caught and either printed or ignored, so callers
 * get an empty list, null, or an unchanged table.
 */
package com.up.offers;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.up.offers.util.StringUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Instances hold no record data; the singleton only keeps the last database handle in mDb, and
 * callers work through the static methods.
 */
public class OffersDatabase {

    /**
     * Created lazily by getInstance and reused after that; there is no lock, so the first calls
     * should not race.
     */
    private static OffersDatabase mDBModelInstance = null;
    /**
     * Built once from the first Context passed to getInstance; contexts passed on later calls are
     * ignored.
     */
    private static DatabaseHelper mDatabaseHelper = null;
    /**
     * Overwritten on every openDatabase call; the static methods use the handle that call returns
     * instead of reading this field.
     */
    private SQLiteDatabase mDb = null;
    //数据库文件名，同时用作加解密参数
    private static final String DATABASE_PW = "offers_winad.db";
    /**
     * Passed to DatabaseHelper as the schema version together with DATABASE_PW as the database
     * name.
     */
    private static final int DATABASE_VERSION = 13;
    //默认空值
    private static String encodedBlank = encodeValue(" ");
    //默认0
    private static String encodedZero = encodeValue("0");
    /**
     * Static fields are initialized in the order they are written, so these encoded defaults must
     * stay above the CREATE TABLE strings that use them, or null would be joined into the SQL
     * text.
     */
    private static String encodedTwo = encodeValue("2");
    /**
     * Becomes the default for showNum, so an ad row inserted without that column stores the
     * encoded "5".
     */
    private static String encodedFive = encodeValue("5");
    //广告状态
    private static String encodedOne = encodeValue("1");
    /**
     * Default for score_prolong in both the ad table and the sign-in table.
     */
    private static String encodedThirty = encodeValue("30");
    //广告更多页表
    static final String tableOffersInfoMoreSql = "CREATE TABLE IF NOT EXISTS AdInfoMore(id text primary key," +
            " clickeffectContent text default '" + encodedBlank + "', styleTitle text default '" + encodedBlank + "'," +
            " styleText text default '" + encodedBlank + "'," +
            " stylePicUrl text default '" + encodedBlank + "'," +
            " desc text default '" + encodedBlank + "'," +
            " scores text default '" + encodedBlank + "',"
            + " status text default '" + encodedBlank + "',"
            + " randomCode text default '" + encodedBlank + "',"
            + " pn text default '" + encodedBlank + "',"
            + " remarks text default '" + encodedBlank + "',"
            + " score_prolong text default '" + encodedThirty + "',"
            + "showNum text default '" + encodedFive + "',"
            + " showTime text default '" + encodedZero + "',"
            + " waitTime text default '" + encodedTwo + "',"
            + " signinscore String default '" + encodedZero + "',"
            + "signinnum text default '" + encodedZero + "',"
            + "signinalready text default '" + encodedZero + "',"
            + "lastsignintime text default '" + encodedZero + "',"
            + "addscore text default '" + encodedZero + "');";

    //未上传表
    static final String tableOffersInfoUnUploadSql = "CREATE TABLE IF NOT EXISTS AdInfoUnUpload(id text primary key,"
            + " randomCode text default '" + encodedBlank + "',"
            + " adType text default '" + encodedBlank + "',"
            + " status text default '" + encodedOne + "');";


    //广告签到表
    static final String tableOffersInfoSignInSql = "CREATE TABLE IF NOT EXISTS sign_in_table(id text primary key," +
            " clickeffectContent text default '" + encodedBlank + "', styleTitle text default '" + encodedBlank + "',"
            + " styleText text default '" + encodedBlank + "'," +
            " stylePicUrl text default '" + encodedBlank + "'," +
            " desc text default '" + encodedBlank + "'," +
            " scores text default '" + encodedBlank + "',"
            + " status text default '" + encodedBlank + "',"
            + " randomCode text default '" + encodedBlank + "',"
            + " remarks text default '" + encodedBlank + "',"
            + " score_prolong text default '" + encodedThirty + "',"
            + "addscore text default '" + encodedZero + "',"
            + "signinscore String default '" + encodedZero + "',"
            + "signinnum text default '" + encodedZero + "',"
            + "signinalready text default '" + encodedZero + "',"
            + "lastsignintime text default '" + encodedZero + "');";


    //闹钟表
    static final String table_alarm = "CREATE TABLE IF NOT EXISTS table_alarm(alarm_packname text primary key,"
            + " alarm_shownum text default '" + encodedZero + "',"
            + " alarm_showtime text default '" + encodedZero + "',"
            + " alarm_waitTime text default '" + encodedZero + "',"
            + " alarm_nowDate text default '" + encodedBlank + "',"
            + " alarm_alreadyshow text default '" + encodedBlank + "');";




    //更新包表
    static final String tabel_package = "CREATE TABLE IF NOT EXISTS tabel_package(appname text default '" + encodedBlank + "', open_time text default '" +
            encodedBlank + "'" + ", appPackage text default '" + encodedBlank + "');";

    /**
     * Private so that instances come only from getInstance.
     */
    private OffersDatabase() {

    }

    /**
     * The helper and the instance are checked separately, so a later call never replaces either
     * one once it exists.
     */
    static OffersDatabase getInstance(Context context) {
        if (mDatabaseHelper == null) {
            mDatabaseHelper = new DatabaseHelper(context, DATABASE_PW, null, DATABASE_VERSION);
        }
        if (mDBModelInstance == null) {
            mDBModelInstance = new OffersDatabase();
        }
        return mDBModelInstance;
    }

    /**
     * Hands the open database to the caller, which must close it; every static method here does so
     * in its finally block.
     */
    SQLiteDatabase openDatabase() {
        mDb = mDatabaseHelper.getWritableDatabase();
        return mDb;
    }

    /********************
     * 广告签到
     **********************/
    public static void insertSignIn(Context context, Offer ad) {
        // A null ad is skipped without any error.
        if (ad != null) {
            OffersDatabase dbModel = OffersDatabase.getInstance(context);
            SQLiteDatabase db = dbModel.openDatabase();
            try {
                // id is the primary key, so inserting an offer that is already stored fails the
                // insert and leaves the old row; use updateSignIn to change an existing row.
                db.insert("sign_in_table", null, signInToValues(ad));
            } catch (Exception e) {
                // The early return still runs the finally block, so the database is closed even
                // when the insert throws.
                return;
            } finally {
                if (db != null) {
                    db.close();
                }
            }
        }
    }
    //签到ContentValues
    private static ContentValues signInToValues(Offer ad) {
        // Builds the sign-in row, with status always "INSTALLED" and remarks holding the same id
        // as the id column, which deleteSignInsNotIn matches against. Blank getters are stored as
        // an encoded " ", as encodeValue sets.
        ContentValues values = new ContentValues();
        values.put("id", encodeValue(ad.getId()));
        values.put("clickeffectContent", encodeValue(ad.getDownloadUrl()));
        values.put("styleTitle", encodeValue(ad.getName()));
        values.put("styleText", encodeValue(ad.getSummary()));
        values.put("stylePicUrl", encodeValue(ad.getIconUrl()));
        values.put("desc", encodeValue(ad.getDescription()));
        values.put("scores", encodeValue(ad.getScore()));
        values.put("status", encodeValue("INSTALLED"));
        values.put("randomCode", encodeValue(ad.getRandomCode()));
        values.put("remarks", encodeValue(ad.getId()));
        // Stamped with the current time on every insert and every update. For example
        // 1700000000000 becomes the text "1700000000000" before encoding, and querySignIns reads
        // it back with Long.parseLong.
        values.put("lastsignintime", encodeValue(System.currentTimeMillis() + ""));
        values.put("signinalready", encodeValue(ad.getSignInCount() + ""));
        values.put("signinnum", encodeValue(ad.getSignInNum() + ""));
        values.put("signinscore", encodeValue(ad.getSignInPoints()));
        values.put("score_prolong", encodeValue(ad.getUseSeconds()));
        return values;
    }

    /**
     * The id is encoded before the match because the stored ids are encoded; an id that is not
     * stored deletes nothing.
     */
    public static void deleteSignIn(Context context, String id) {
        OffersDatabase dbModel = OffersDatabase.getInstance(context);
        SQLiteDatabase db = dbModel.openDatabase();
        try {
            db.delete("sign_in_table", "id=?", new String[]{encodeValue(id)});
        } catch (Exception e) {

        } finally {
            if (db != null) {
                db.close();
            }
        }
    }


    /********************
     * 更新包名表
     **********************/

    public static void insertPackage(Context context, UpgradeItem item) {
        // tabel_package has no primary key, so each call adds a row, and saving the same package
        // twice leaves two rows.
        SQLiteDatabase db = null;
        try {
            OffersDatabase dbModel = OffersDatabase.getInstance(context);
            db = dbModel.openDatabase();
            ContentValues values = new ContentValues();
            values.put("appname", encodeValue(item.getName()));
            values.put("appPackage", encodeValue(item.getId()));
            // The item's version is kept in the open_time column and read back from there by
            // queryPackages.
            values.put("open_time", encodeValue(item.getVersion()));
            db.insert("tabel_package", null, values);
            values.clear();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (db != null) {
                db.close();
            }
        }
    }


    /**
     * Returns UpgradeItem objects in table order; if a read throws partway through, the items
     * built so far are still returned.
     */
    public static ArrayList queryPackages(Context context) {
        SQLiteDatabase db = null;
        Cursor c = null;
        ArrayList<UpgradeItem> list = new ArrayList<UpgradeItem>();
        try {
            OffersDatabase dbModel = OffersDatabase.getInstance(context);
            db = dbModel.openDatabase();
            c = db.query("tabel_package", null, null, null, null, null, null);

            // The count check is needed because the loop below reads the current row before it
            // tries to move.
            if (c != null && c.getCount() != 0) {
                c.moveToFirst();
                // Reads a row and then advances, stopping when moveToNext returns false, which
                // gives exactly one pass per row.
                for (; ; ) {
                    UpgradeItem item = new UpgradeItem();
                    item.setName(decodeValue(c.getString(c.getColumnIndex("appname"))));
                    item.setId(decodeValue(c.getString(c.getColumnIndex("appPackage"))));
                    item.setVersion(decodeValue(c.getString(c.getColumnIndex("open_time"))));
                    list.add(item);
                    if (!c.moveToNext()) {
                        break;
                    }
                }

            }

        } catch (Exception e) {
        } finally {
            if (c != null) {
                c.close();
            }
            if (db != null) {
                db.close();
            }
        }
        return list;

    }

    /**
     * The database is opened before the try, so a failure to open reaches the caller instead of
     * giving an empty list.
     */
    static ArrayList querySignIns(Context context) {
        Cursor c = null;
        ArrayList<Offer> list = new ArrayList<Offer>();
        SQLiteDatabase db = null;
        OffersDatabase dbModel = OffersDatabase.getInstance(context);
        db = dbModel.openDatabase();
        try {
            c = db.query("sign_in_table", null, null, null, null, null, null);
            if (c != null) {
                if (c.getCount() > 0) {
                    c.moveToFirst();
                    for (; ; ) {
                        Offer ad = new Offer();
                        ad.setId(decodeValue(c.getString(c.getColumnIndexOrThrow("id"))));
                        ad.setDownloadUrl(decodeValue(c.getString(c.getColumnIndexOrThrow("clickeffectContent"))));
                        ad.setName(decodeValue(c.getString(c.getColumnIndexOrThrow("styleTitle"))));
                        ad.setSummary(decodeValue(c.getString(c.getColumnIndexOrThrow("styleText"))));
                        ad.setIconUrl(decodeValue(c.getString(c.getColumnIndexOrThrow("stylePicUrl"))));
                        ad.setDescription(decodeValue(c.getString(c.getColumnIndexOrThrow("desc"))));
                        ad.setScore(decodeValue(c.getString(c.getColumnIndexOrThrow("scores"))));
                        ad.setStatus(decodeValue(c.getString(c.getColumnIndexOrThrow("status"))));
                        ad.setRandomCode(decodeValue(c.getString(c.getColumnIndexOrThrow("randomCode"))));
                        // This sets the id again from remarks; signInToValues writes the same id
                        // to both columns, so the value matches the one set above.
                        ad.setId(decodeValue(c.getString(c.getColumnIndexOrThrow("remarks"))));
                        ad.setUseSeconds(decodeValue(c.getString(c.getColumnIndexOrThrow("score_prolong"))));
                        ad.setSignInPoints(decodeValue(c.getString(c.getColumnIndexOrThrow("signinscore"))));
                        // Both counts are stored as int text by signInToValues; text that does not
                        // parse throws, and the list then holds only the rows read before it.
                        ad.setSignInNum(Integer.parseInt(decodeValue(c.getString(c.getColumnIndexOrThrow("signinnum")))));
                        ad.setSignInCount(Integer.parseInt(decodeValue(c.getString(c.getColumnIndexOrThrow("signinalready")))));
                        ad.setLastSignInTime(Long.parseLong(decodeValue("" + c.getString(c.getColumnIndexOrThrow("lastsignintime")))));
                        list.add(ad);
                        if (!c.moveToNext()) {
                            break;
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (c != null) {
                c.close();
            }
            if (db != null) {
                db.close();
            }
        }
        return list;
    }

    /**
     * Overwrites every column from signInToValues, which resets status to "INSTALLED" and
     * refreshes lastsignintime. If no row has this id, nothing is changed and nothing is inserted.
     */
    public static void updateSignIn(Context context, Offer ad) {
        if (ad != null) {
            OffersDatabase dbModel = OffersDatabase.getInstance(context);
            SQLiteDatabase db = dbModel.openDatabase();
            try {
                db.update("sign_in_table", signInToValues(ad), String.format("%s = '%s'", "id", encodeValue(ad.getId())), null);
            } catch (Exception e) {
                return;
            } finally {
                if (db != null) {
                    db.close();
                }
            }
        }
    }

    /**
     * Keeps only the sign-in rows whose decoded remarks value is in packlist. For example, with
     * packlist ["a"] and rows for "a" and "b", the "b" row is deleted. An empty packlist deletes
     * every row, and a null packlist throws inside the try, so nothing is deleted.
     */
    public static void deleteSignInsNotIn(Context context, ArrayList<String> packlist) {
        SQLiteDatabase db = null;
        Cursor c = null;
        OffersDatabase dbModel = OffersDatabase.getInstance(context);
        db = dbModel.openDatabase();
        try {
            c = db.query("sign_in_table", new String[]{"remarks"}, null, null,
                    null, null, null);
            if (c != null) {
                if (c.getCount() != 0) {
                    c.moveToFirst();
                    // Runs getCount times and moves the cursor once per pass.
                    for (int i = 0; i < c.getCount(); i++) {
                        // 只要是不存在集合的。都需要删除
                        if (!packlist.contains(decodeValue(c.getString(0)))) {
                            // The delete binds the raw encoded value from the cursor, so it
                            // matches the stored text without encoding it again.
                            db.delete("sign_in_table", "remarks=?",
                                    new String[]{c.getString(0)});
                        }
                        c.moveToNext();
                    }
                }
            }
            if (c != null) {
                c.close();
            }
        } catch (Exception e) {
        } finally {
            if (c != null) {
                c.close();
            }
            if (db != null) {
                db.close();
            }
        }
    }

    /**
     * Removes ad rows in two steps: first every row that markAdScored has flagged, then, for each
     * package in packlist, the rows whose remarks match it when at least one of them is not
     * "INSTALLED".
     */
    public static void deleteStaleAds(Context context, ArrayList<String> packlist) {
        SQLiteDatabase db = null;
        Cursor c = null;
        OffersDatabase dbModel = OffersDatabase.getInstance(context);
        db = dbModel.openDatabase();
        try {

            // markAdScored sets addscore to the encoded "1", and the column defaults to the
            // encoded "0", so this removes only flagged rows.
            db.delete("AdInfoMore", "addscore=?", new String[]{encodeValue("1")});

            for (int i = 0; i < packlist.size(); i++) {
                String pack = packlist.get(i);
                // 未安装的才去删除
                c = db.query("AdInfoMore", null, String.format("%s = '%s' And %s != '%s'", "remarks", encodeValue(pack), "status", encodeValue("INSTALLED")), null, null, null, null);
                //只要在列表中且未安装，都要删除掉
                if (c != null && c.getCount() != 0) {
                    // This delete matches remarks only, so once the check above finds any row for
                    // the package that is not installed, every row with that remarks value is
                    // removed.
                    db.delete("AdInfoMore", "remarks=?", new String[]{encodeValue(pack)});
                }
                if (c != null) {
                    c.close();
                }

            }


        } catch (Exception e) {
        } finally {
            if (c != null) {
                c.close();
            }
            if (db != null) {
                db.close();
            }
        }
    }

    //更新重复
    static void insertOrUpdateAds(Context context, List<Offer> ads, int adType) {
        // Inserts each offer into AdInfoMore or, when its encoded id is already stored, updates
        // the row in place. A null or empty list does nothing.
        SQLiteDatabase db = null;
        if (ads != null) {
            if (ads.size() != 0) {
                //业务列表ID集合
                StringBuilder sb = new StringBuilder();
                for (Offer ad : ads) {
                    // Each id is quoted and followed by a comma, so two ads give "'x','y'," before
                    // the last comma is removed.
                    sb.append("'").append(encodeValue(ad.getId())).append("',");
                }
                // Safe here because the list is known to be non-empty, so the builder always ends
                // with a comma to remove.
                String strSQL = sb.toString().substring(0, sb.length() - 1);
                try {
                    OffersDatabase dbModel = OffersDatabase.getInstance(context);
                    db = dbModel.openDatabase();

                    //在数据库中查询对应的ID集合，然后进行更新或者插入操作
                    Cursor c = db.query("AdInfoMore", new String[]{"id"}, "id in (" + strSQL + ")", null, null, null, null);
                    // Used as a set of the encoded ids already stored; the values are never read.
                    HashMap<String, Object> idMap = new HashMap<String, Object>();
                    if (c != null && c.getCount() > 0) {
                        c.moveToFirst();
                        for (; ; ) {
                            String idStr = c.getString(c.getColumnIndex("id"));
                            idMap.put(idStr, 0);
                            if (!c.moveToNext()) {
                                break;
                            }
                        }

                    }
                    c.close();
                    for (Offer ad : ads) {
                        ContentValues values = adToValues(ad);
                        // Compares encoded ids, which is the form the query above returned.
                        if (idMap.containsKey(encodeValue(ad.getId()))) {
                            // The update rewrites status to "NOT_INSTALLED" through adToValues,
                            // but it leaves addscore and lastsignintime as they were, because
                            // adToValues does not set them.
                            db.update("AdInfoMore", values, String.format("%s = '%s'", "id", encodeValue(ad.getId())), null);
                        } else {
                            // If the same new id appears twice in ads, both go to insert, and the
                            // second insert conflicts on the primary key, so the first row is
                            // kept.
                            db.insert("AdInfoMore", null, values);
                        }
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    if (db != null) {
                        db.close();
                    }
                }
            }
        }
    }




    /*************数据加密相关********************/

    //加密
    private static String encodeValue(String value) {
        // Null or empty input is replaced with a single space, so "" and " " are stored as the
        // same text, and decodeValue returns " " for them rather than "".
        if (StringUtil.isEmpty(value)) {
            value = " ";
        }
        // DATABASE_PW is passed as the key argument on every call, and decodeValue passes the same
        // one, which is what lets stored values be read back.
        return AesCipher.getInstance().encrypt(DATABASE_PW, value);
    }

    //解密
    private static String decodeValue(String value) {
        // A null result from decrypt becomes "", so callers always get a non-null string.
        value = AesCipher.getInstance().decrypt(DATABASE_PW, value);
        if (value == null) {
            value = "";
        }
        return value;
    }

    //广告更多页转换
    private static ContentValues adToValues(Offer ad) {
        // Builds the ad row with status always "NOT_INSTALLED" and with the id copied into id,
        // remarks and pn. addscore and lastsignintime are left out, so inserts take their column
        // defaults and updates keep their current values.
        ContentValues values = new ContentValues();
        values.put("id", encodeValue(ad.getId()));
        values.put("clickeffectContent", encodeValue(ad.getDownloadUrl()));
        values.put("styleTitle", encodeValue(ad.getName()));
        values.put("styleText", encodeValue(ad.getSummary()));
        values.put("stylePicUrl", encodeValue(ad.getIconUrl()));
        values.put("desc", encodeValue(ad.getDescription()));
        values.put("scores", encodeValue(ad.getScore()));
        values.put("status", encodeValue("NOT_INSTALLED"));
        values.put("randomCode", encodeValue(ad.getRandomCode()));
        values.put("remarks", encodeValue(ad.getId()));
        values.put("score_prolong", encodeValue(ad.getUseSeconds()));
        values.put("pn", encodeValue(ad.getId()));
        values.put("showNum", encodeValue(ad.getShowNum()));
        values.put("showTime", encodeValue(ad.getShowTime()));
        values.put("waitTime", encodeValue(ad.getWaitTime()));
        values.put("signinalready", encodeValue(ad.getSignInCount() + ""));
        values.put("signinnum", encodeValue(ad.getSignInNum() + ""));
        values.put("signinscore", encodeValue(ad.getSignInPoints()));
        return values;
    }
    /**
     * tableName is used directly as the table to clear, and the null where clause deletes every
     * row in it.
     */
    public static void clearTable(Context context,String tableName) {
        SQLiteDatabase db = null;
        try {
            db = OffersDatabase.getInstance(context).openDatabase();
            db.delete(tableName,null,null);
        }catch (Exception e){

        }finally {
            if (db != null){
                db.close();
            }
        }
    }

    /**
     * Changes only the shown count and the date for an alarm whose package is already stored; the
     * other columns stay as they are, and an unknown package changes nothing.
     */
    public static void updateAlarm(Context context, AlarmInfo alarm) {
        SQLiteDatabase db = null;
        try {
            OffersDatabase dbModel = OffersDatabase.getInstance(context);
            db = dbModel.openDatabase();
            ContentValues values = new ContentValues();
            values.put("alarm_alreadyshow", encodeValue(alarm.alreadyShow));
            values.put("alarm_nowDate", encodeValue(alarm.nowDate));
            db.update("table_alarm", values, String.format("%s = '%s'", "alarm_packname", encodeValue(alarm.packName)), null);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (db != null) {
                db.close();
            }
        }
    }


    /**
     * Inserts or replaces an alarm keyed by the encoded ad id. ad must be non-null, because the id
     * is read before any try block and a null ad throws to the caller.
     */
    public static void saveAlarm(Context context, Offer ad) {
        SQLiteDatabase db = null;
        StringBuilder sb = new StringBuilder();
        sb.append("'").append(encodeValue(ad.getId())).append("',");
        String strSQL = sb.toString();
        // The text always begins with a quote and ends with a comma, so it is never empty and the
        // last comma is always removed.
        if (StringUtil.isNotEmpty(strSQL)) {
            try {
                strSQL = strSQL.substring(0, strSQL.length() - 1);
            } catch (Exception e) {
                strSQL = null;
            }
        }
        if (strSQL != null) {
            try {
                OffersDatabase dbModel = OffersDatabase.getInstance(context);
                db = dbModel.openDatabase();
                Cursor c = db.query("table_alarm", new String[]{"alarm_packname"}, "alarm_packname in (" + strSQL + ")", null, null, null, null);
                HashMap<String, Object> idMap = new HashMap<String, Object>();
                if (c != null && c.getCount() > 0) {
                    c.moveToFirst();
                    for (; ; ) {
                        String idStr = c.getString(c.getColumnIndex("alarm_packname"));
                        idMap.put(idStr, 0);
                        if (!c.moveToNext()) {
                            break;
                        }
                    }
                }
                c.close();
                db.close();
                // The write step uses a newly opened database after the lookup's database and
                // cursor are closed.
                db = OffersDatabase.getInstance(context).openDatabase();
                ContentValues values = new ContentValues();
                values.put("alarm_packname", encodeValue(ad.getId()));
                values.put("alarm_shownum", encodeValue(ad.getShowNum()));
                values.put("alarm_showtime", encodeValue(ad.getShowTime()));
                values.put("alarm_waitTime", encodeValue(ad.getWaitTime()));
                // Both insert and update reset the date to blank and the shown count to zero, so
                // saving an alarm again restarts its count.
                values.put("alarm_nowDate", encodedBlank);
                values.put("alarm_alreadyshow", encodedZero);
                //不存在则插入，否则更新
                if (!idMap.containsKey(encodeValue(ad.getId()))) {
                    db.insert("table_alarm", null, values);
                } else {
                    db.update("table_alarm", values, String.format("%s = '%s'", "alarm_packname", encodeValue(ad.getId())), null);
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (db != null) {
                    db.close();
                }
            }
        }
    }

    /**
     * Reads every alarm row with a raw SELECT and decodes each column; a read error returns the
     * alarms built before it.
     */
    public static ArrayList queryAlarms(Context context) {
        Cursor c = null;
        ArrayList<AlarmInfo> list = new ArrayList<AlarmInfo>();
        SQLiteDatabase db = null;

        try {
            OffersDatabase dbModel = OffersDatabase.getInstance(context);
            db = dbModel.openDatabase();
            String sql = String.format("select * from %s ", "table_alarm");
            c = db.rawQuery(sql, null);
            if (c != null) {
                if (c.getCount() > 0) {
                    c.moveToFirst();
                    for (; ; ) {
                        AlarmInfo alarm = new AlarmInfo();
                        alarm.packName = decodeValue(c.getString(c.getColumnIndexOrThrow("alarm_packname")));
                        alarm.showNum = decodeValue(c.getString(c.getColumnIndexOrThrow("alarm_shownum")));
                        alarm.alreadyShow = decodeValue(c.getString(c.getColumnIndexOrThrow("alarm_alreadyshow")));
                        alarm.showTime = decodeValue(c.getString(c.getColumnIndexOrThrow("alarm_showtime")));
                        alarm.waitTime = decodeValue(c.getString(c.getColumnIndexOrThrow("alarm_waitTime")));
                        alarm.nowDate = decodeValue(c.getString(c.getColumnIndexOrThrow("alarm_nowDate")));
                        list.add(alarm);
                        if (!c.moveToNext()) {
                            break;
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (c != null) {
                c.close();
            }
            if (db != null) {
                db.close();
            }
        }
        return list;
    }


    /**
     * Finds an ad whose remarks match pn and whose status is "DOWNLOADED", as set through
     * updateAdStatus. Every matching row is built, but only the first is returned.
     */
    public static Offer findDownloadedAd(Context context, String pn) {
        SQLiteDatabase db = null;
        Cursor c = null;
        ArrayList<Offer> list = new ArrayList<Offer>();
        try {
            OffersDatabase dbModel = OffersDatabase.getInstance(context);
            db = dbModel.openDatabase();
            c = db.query("AdInfoMore", null, String.format("%s = '%s' AND %s = '%s'",
                            "remarks", encodeValue(pn), "status", encodeValue("DOWNLOADED")),
                    null, null, null, null);
            if (c != null && c.getCount() > 0) {
                c.moveToFirst();
                for (; ; ) {
                    Offer ad = new Offer();
                    ad.setId(decodeValue(c.getString(c.getColumnIndexOrThrow("id"))));
                    ad.setDownloadUrl(decodeValue(c.getString(c.getColumnIndexOrThrow("clickeffectContent"))));
                    ad.setName(decodeValue(c.getString(c.getColumnIndexOrThrow("styleTitle"))));
                    ad.setSummary(decodeValue(c.getString(c.getColumnIndexOrThrow("styleText"))));
                    ad.setIconUrl(decodeValue(c.getString(c.getColumnIndexOrThrow("stylePicUrl"))));
                    ad.setDescription(decodeValue(c.getString(c.getColumnIndexOrThrow("desc"))));
                    ad.setScore(decodeValue(c.getString(c.getColumnIndexOrThrow("scores"))));
                    ad.setStatus(decodeValue(c.getString(c.getColumnIndexOrThrow("status"))));
                    ad.setRandomCode(decodeValue(c.getString(c.getColumnIndexOrThrow("randomCode"))));
                    ad.setId(decodeValue(c.getString(c.getColumnIndexOrThrow("remarks"))));
                    ad.setUseSeconds(decodeValue(c.getString(c.getColumnIndexOrThrow("score_prolong"))));
                    ad.setShowNum(decodeValue(c.getString(c.getColumnIndexOrThrow("showNum"))));
                    ad.setShowTime(decodeValue(c.getString(c.getColumnIndexOrThrow("showTime"))));
                    ad.setWaitTime(decodeValue(c.getString(c.getColumnIndexOrThrow("waitTime"))));
                    ad.setSignInPoints(decodeValue(c.getString(c.getColumnIndexOrThrow("signinscore"))));
                    ad.setSignInNum(Integer.parseInt(decodeValue(c.getString(c.getColumnIndexOrThrow("signinnum")))));
                    ad.setSignInCount(Integer.parseInt(decodeValue(c.getString(c.getColumnIndexOrThrow("signinalready")))));
                    list.add(ad);
                    if (!c.moveToNext()) {
                        break;
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (c != null) {
                c.close();
            }
            if (db != null) {
                db.close();
            }
        }
        // Returns null when no row matches or the query fails.
        return list.size() == 0 ? null : list.get(0);
    }

    /**
     * The status can be any string and is stored encoded; it is matched on the id column, so an
     * unknown id changes nothing.
     */
    public static final void updateAdStatus(Context context, String id, String status) {
        SQLiteDatabase db = null;
        ContentValues values = new ContentValues();
        try {
            db = OffersDatabase.getInstance(context).openDatabase();
            values.clear();
            values.put("status", encodeValue(status));
            db.update("AdInfoMore", values, String.format("%s = '%s'", "id", encodeValue(id)), null);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (db != null) {
                db.close();
            }
        }
    }

    /**
     * Flags the ad with addscore "1" so that the next deleteStaleAds call removes its row.
     */
    public static final void markAdScored(Context context, String id) {
        SQLiteDatabase db = null;
        ContentValues values = new ContentValues();
        try {
            db = OffersDatabase.getInstance(context).openDatabase();
            values.clear();
            values.put("addscore", encodeValue("1"));
            db.update("AdInfoMore", values, String.format("%s = '%s'", "id", encodeValue(id)), null);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (db != null) {
                db.close();
            }
        }
    }


}
