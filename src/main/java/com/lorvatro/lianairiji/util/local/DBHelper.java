/*
 * Keeps per-user counters in local_infos and text history entries in wenan_infos, in one SQLite
 * database opened through the nested SQLiteOpenHelper. Every public method opens a writable
 * database, runs one statement or query, and closes it before returning, so no method relies on
 * state left by another. Rows are matched by a userid string. The local_infos updates and reads
 * assume insert has already created a row for that userid: updates change every matching row, and
 * reads keep the value from the last row they visit.
 */
package com.lorvatro.lianairiji.util.local;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.text.TextUtils;

import com.lorvatro.lianairiji.util.entity.HistoryEntity;

import java.util.ArrayList;
import java.util.List;

public class DBHelper {
    private static final String name = "xuanyou_local.db";
    private static final int  version = 1;
    /**
     * Created once in the constructor. Each method asks it for a writable database, and on the
     * first open this runs onCreate to build both tables.
     */
    private DBOpenHelper helper ;

    private Context mContext;
    /**
     * Reassigned at the start of every method and closed before that method returns, so it holds
     * no usable connection between calls.
     */
    private SQLiteDatabase db;

    public DBHelper(Context ctx) {
        this.mContext = ctx;
        if (helper == null) {
            helper = new DBOpenHelper(mContext);
        }
    }

    /**
     * Opens the database file named by name at schema version; the framework calls onCreate only
     * when the file is first created.
     */
    public static class DBOpenHelper extends SQLiteOpenHelper {

        public DBOpenHelper(Context context){
            super(context, name, null, version);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            // All counter columns are varchar, so the counters are stored and returned as strings
            // such as "0". Declaring id as Integer primary key makes it the SQLite rowid, assigned
            // automatically on insert.
            db.execSQL("create table local_infos(id Integer primary key," +
                    "userid varchar(64),urlvideoid varchar(36)," +
                    "md5times varchar(36),imgwater varchar(36)," +
                    "textwater varchar(36)," +
                    "jianji varchar(36)," +
                    "caijian varchar(36)," +
                    "hebing varchar(36)," +
                    "remark1 varchar(256)," +
                    "remark2 varchar(256)," +
                    "remark3 varchar(256))");
            // intime is text, so getHistory sorts it as a string, which follows time order only if
            // callers pass a format that sorts lexically.
            db.execSQL("create table wenan_infos(id Integer primary key," +
                    "userid varchar(64),wenanContent text," +
                    "intime varchar(36)," +
                    "remark1 varchar(256)," +
                    "remark2 varchar(256)," +
                    "remark3 varchar(256))");
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

        }
    }

    /**
     * 插入数据，默认0
     *
     * @param shebeiid 设备id
     */
    public void insert(String shebeiid) {
        // Adds a new local_infos row with urlvideoid "1", the counters "0" and empty remarks. It
        // does not check isExists, so calling it twice for one userid leaves two rows.
        db = helper.getWritableDatabase();
        ContentValues cv = new ContentValues();
        cv.put("userid", shebeiid);
        cv.put("urlvideoid", "1");
        cv.put("md5times", "0");
        cv.put("imgwater", "0");
        cv.put("textwater", "0");
        cv.put("jianji", "0");
        cv.put("caijian", "0");
        cv.put("hebing", "0");
        cv.put("remark1", "");
        cv.put("remark2", "");
        cv.put("remark3", "");
        db.insert("local_infos", null, cv);
        db.close();

    }

    /**
     * 插入历史数据，
     *
     * @param shebeiid 设备id
     */
    public void insertWenAn(String shebeiid, String text, String time) {
        // The time string is stored unchanged in intime and becomes the sort key in getHistory.
        db = helper.getWritableDatabase();
        ContentValues cv = new ContentValues();
        cv.put("userid", shebeiid);
        cv.put("wenanContent", text);
        cv.put("intime", time);

        cv.put("remark1", "");
        cv.put("remark2", "");
        cv.put("remark3", "");
        db.insert("wenan_infos", null, cv);
        db.close();

    }

    /**
     * 删除历史数据
     *
     * @param id 记录id
     */
    public void deleteWenAnHistory(String id) {
        db = helper.getWritableDatabase();
        String where = "id=?";
        String[] whereValue = {id};
        // id has integer affinity, so SQLite compares the bound string as a number; for example,
        // "7" deletes row 7.
        db.delete("wenan_infos",where,whereValue);
        db.close();

    }

    /**
     * 更新历史数据内容
     *
     * @param id 记录id
     */
    public void updateWenAnHistory(String id,String text) {
        db = helper.getWritableDatabase();
        // Only the text changes and intime stays as it was, so the entry keeps its position in
        // getHistory.
        String sql = "update wenan_infos set wenanContent=? where id=? ";
        Object[] bindArgs = {text, id};
        db.execSQL(sql, bindArgs);
        db.close();

    }

    public List<HistoryEntity> getHistory(String userid) {
        List<HistoryEntity> list = new ArrayList<HistoryEntity>();
        HistoryEntity historyEntity;
        db = helper.getWritableDatabase();
        // Returns at most the 100 entries with the greatest intime strings for this user, newest
        // first; older rows remain in the table.
        String sql = "select * from wenan_infos where userid=? order by intime desc limit 100 ";
        Cursor c = db.rawQuery(sql, new String[]{userid});
        while (c.moveToNext()) {
            // getColumnIndex returns -1 for a name the table lacks, and reading index -1 throws,
            // so these names must match the columns created in onCreate.
            int id = c.getInt(c.getColumnIndex("id"));
            String wenanContent = c.getString(c.getColumnIndex("wenanContent"));
            String intime = c.getString(c.getColumnIndex("intime"));
            String remark1 = c.getString(c.getColumnIndex("remark1"));
            String remark2 = c.getString(c.getColumnIndex("remark2"));
            String remark3 = c.getString(c.getColumnIndex("remark3"));
            historyEntity = new HistoryEntity();
            historyEntity.setId(String.valueOf(id));
            // Taken from the argument rather than the row; the two are equal because the query
            // filters on userid.
            historyEntity.setUserid(userid);
            historyEntity.setWenanContent(wenanContent);
            historyEntity.setTime(intime);
            historyEntity.setRemark1(remark1);
            historyEntity.setRemark2(remark2);
            historyEntity.setRemark3(remark3);
            list.add(historyEntity);
        }
        // The cursor is closed before the database; the returned list holds only copied values and
        // stays usable after both are closed.
        c.close();
        db.close();
        return list;
    }

    /**
     * 根据设备id更新urlvideoid字段
     *
     * @param userid 设备id
     */
    public void updateRemark1(String userid, String correctRate) {
        db = helper.getWritableDatabase();
        // Writes the urlvideoid column, which getCount reads. If no row has this userid, nothing
        // is updated.
        String sql = "update local_infos set urlvideoid=? where userid=? ";
        Object[] bindArgs = {correctRate, userid};
        db.execSQL(sql, bindArgs);
        db.close();
    }

    /**
     * 根据设备id更新remark2字段
     *
     * @param userid 设备id
     */
    public void updateRemark2(String userid, String correctRate) {
        db = helper.getWritableDatabase();
        // Writes remark2, which getCount2 reads back; insert sets it to an empty string, which
        // getCount2 reports as "0".
        String sql = "update local_infos set remark2=? where userid=? ";
        Object[] bindArgs = {correctRate, userid};
        db.execSQL(sql, bindArgs);
        db.close();
    }

    /**
     * 根据设备id更新remark3字段
     *
     * @param userid 设备id
     */
    public void updateRemark3(String userid, String correctRate) {
        db = helper.getWritableDatabase();
        // Writes remark3, which getCount3 reads back, under the same rules as updateRemark2.
        String sql = "update local_infos set remark3=? where userid=? ";
        Object[] bindArgs = {correctRate, userid};
        db.execSQL(sql, bindArgs);
        db.close();
    }

    /**
     * 根据设备id判断是否已有记录
     *
     * @param userid 设备id
     * @return 存在记录时为true
     */
    public boolean isExists(String userid) {
        int i = 0;
        db = helper.getWritableDatabase();
        String sql = "select * from local_infos where userid=? ";
        Cursor c = db.rawQuery(sql, new String[]{userid});
        // Counts the matching rows one by one; any count above zero, including duplicates left by
        // repeated insert calls, gives true.
        while (c.moveToNext()) {
            i++;
        }
        c.close();
        db.close();
        if (i > 0) {
            return true;
        }
        return false;
    }

    /**
     * 根据设备id得到urlvideoid计数，无记录时为"0"
     *
     * @param userid 设备id
     * @return 计数
     */
    public String getCount(String userid) {
        // Starts at "0" so that a userid with no row returns "0". When several rows match, the
        // value from the last row visited wins, and an empty or null urlvideoid is returned
        // unchanged.
        String md5times = "0";
        db = helper.getWritableDatabase();
        String sql = "select * from local_infos where userid=? ";
        Cursor c = db.rawQuery(sql, new String[]{userid});
        while (c.moveToNext()) {
            md5times = c.getString(c.getColumnIndex("urlvideoid"));
        }
        c.close();
        db.close();
        return md5times;
    }

    /**
     * 根据设备id得到remark2计数，为空时为"0"
     *
     * @param userid 设备id
     * @return 计数
     */
    public String getCount2(String userid) {
        String md5times = "0";
        db = helper.getWritableDatabase();
        String sql = "select * from local_infos where userid=? ";
        Cursor c = db.rawQuery(sql, new String[]{userid});
        while (c.moveToNext()) {
            md5times = c.getString(c.getColumnIndex("remark2"));
            // An empty or null remark2 becomes "0", so a row freshly created by insert reads as
            // "0".
            if (TextUtils.isEmpty(md5times)) {
                md5times = "0";
            }
        }
        c.close();
        db.close();
        return md5times;
    }

    /**
     * 根据设备id得到remark3计数，为空时为"0"
     *
     * @param userid 设备id
     * @return 计数
     */
    public String getCount3(String userid) {
        String md5times = "0";
        db = helper.getWritableDatabase();
        String sql = "select * from local_infos where userid=? ";
        Cursor c = db.rawQuery(sql, new String[]{userid});
        while (c.moveToNext()) {
            md5times = c.getString(c.getColumnIndex("remark3"));
            // As in getCount2, an empty or null remark3 reads as "0".
            if (TextUtils.isEmpty(md5times)) {
                md5times = "0";
            }
        }
        c.close();
        db.close();
        return md5times;
    }

    /**
     * 根据id删除本地记录
     *
     * @param id 记录id
     */
    public void delete(String id) {
        db = helper.getWritableDatabase();
        String where = "id=?";
        String[] whereValue = {id};

        // Matches the row id, not userid, so the caller needs the local_infos id of the row to
        // remove.
        db.delete("local_infos", where, whereValue);
        db.close();

    }

}
