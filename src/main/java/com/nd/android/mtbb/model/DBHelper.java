/*
 * Opens an SQLite database in the app's databases directory and exposes it for queries, deletes by
 * _id and transactions. If no readable database exists, the file is first copied from an asset of
 * the same name. openDatabase builds the directory path and probes it with checkDatabase. When the
 * probe fails, createDatabase clears any leftover file, creates an empty one and overwrites it
 * with the asset bytes through copyDatabase. The handle mDB is set only by openDatabase and
 * cleared by closeDatabase, so queryAll, delete, getDB and the transaction methods need
 * openDatabase to have run first.
 */
package com.nd.android.mtbb.model;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * SQLITE帮助方法
 *
 */
public class DBHelper {
    /** 数据会实例 */
    private SQLiteDatabase mDB = null;
    /** 上下文 */
    private Context mContext;
    
    /**
     * Both bounds are 1, so the loop in copyBigDatabase runs once and reads only the part whose
     * name ends in ".1".
     */
    private static final int ASSETS_SUFFIX_BEGIN = 1; 
    private static final int ASSETS_SUFFIX_END = 1; 
    
    /**
     * 构造方法
     * @param context 上下文
     */
    public DBHelper(Context context) {
        // The context is kept for asset access and package lookups; closeDatabase sets it to null,
        // so no method that needs it works after close.
        mContext = context;
    }
    
    /**
     * Name of the table whose first row isDBVersionCorrect reads; it is also spliced into the
     * sqlite_master query there.
     */
    private static final String TABLE_VERSION = "version";
    
    /**
     * 检查数据库是否存在
     * @param dbpath String 数据库的路径
     * @param dbfile String 数据库的名称
     * @return true存在,false不存在
     */
    private boolean checkDatabase(String dbpath,String dbfile){
        // Starts as true and becomes false only when the read-only open below gives no handle.
        boolean ret = true; 
        SQLiteDatabase checkDB = null;  
        String path=dbpath+dbfile;  
        try {  
            // A missing file or a file that is not a database throws SQLiteException, which is
            // swallowed so that checkDB stays null and the result is false.
            checkDB = SQLiteDatabase.openDatabase(path, null,SQLiteDatabase.OPEN_READONLY);
        } catch (SQLiteException e) {}  
        if(checkDB != null){   
            // The handle is only a probe, so it is closed at once.
            checkDB.close();  
        }else {
            ret = false;
        }
        return ret;
    }
    
    /**
     * 创建数据库
     * @param dbpath String 数据库的路径
     * @param dbfile String 数据库的名称
     */
    private void createDatabase(String dbpath,String dbfile){
        File dbf;
        
        boolean checkDb = checkDatabase(dbpath, dbfile);
        // A database that opens is deleted too, so the asset copy always starts from an empty
        // file.
        if(checkDb){
            dbf = new File(dbpath+dbfile);
            dbf.delete();
        }
        
        try {
            dbf = new File(dbpath);
            // The directory must exist before the file can be created or written.
            if (!dbf.exists()) {
                dbf.mkdirs();
            }
            dbf = new File(dbpath+dbfile);
            // This catches a file that exists but could not be opened as a database, which the
            // probe above leaves in place.
            if(dbf.exists()){
                dbf.delete();
            }
            // Creates the database file at the full path; copyDatabase then overwrites its bytes
            // with the asset.
            SQLiteDatabase.openOrCreateDatabase(dbf, null);
            // If the copy fails, the partial file is removed and the error is rethrown unchecked.
            copyDatabase(dbpath,dbfile);
        } catch (IOException e) {
            new File(dbpath+dbfile).delete();
            throw new RuntimeException(e);
        }
    }
    
    /**
     * 检查数据库与程序版本号是否一致
     * @param dbpath String 数据库的路径
     * @param dbfile String 数据库的名称
     * @return true一致,false不一致
     */
    private boolean isDBVersionCorrect(String dbpath,String dbfile){
        String versionname;
        int versioncode;
        
        boolean ret = false;
        String path=dbpath+dbfile;
        SQLiteDatabase db=SQLiteDatabase.openOrCreateDatabase(path,null);
        Cursor cursor;
        // Counts tables named by TABLE_VERSION in sqlite_master; a count of 0 returns false before
        // the version row is read.
        String sql="select count(*) as c from Sqlite_master  where type ='table' and name ='" + TABLE_VERSION + "'";
        cursor=db.rawQuery(sql,null);
        if (cursor.moveToNext()) {
            int count = cursor.getInt(0);
            if (count <= 0){
                return ret;
            }
        }
        cursor = db.query(TABLE_VERSION, null, null, null, null, null, null);
        cursor.moveToFirst();
        // Columns are read by position, so the version table must keep the name at index 1 and the
        // code at index 2.
        versionname = cursor.getString(1);
        versioncode = cursor.getInt(2);
        
        cursor.close();
        db.close();
        
        ApplicationInfo appinfo = mContext.getApplicationInfo();
        PackageManager pm = mContext.getPackageManager();
        
        try {
            PackageInfo pi = pm.getPackageInfo(appinfo.packageName, 0);
            
            // Both parts must match: a stored row of "1.0" and 3 against an installed "1.0" with
            // code 4 gives false.
            if (versionname.equals(pi.versionName) && (versioncode == pi.versionCode)) {
                ret = true;
            }else {
                ret = false;
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        
        return ret;
    }
    
    /**
     * 从assets中直接复制到指定的路径
     * @param dbpath String 数据库的路径
     * @param dbfile String 数据库的名称
     * @throws IOException IO异常
     */
    private void copyDatabase(String dbpath,String dbfile) throws IOException{
        // The asset is looked up under exactly the database file name, so that asset name and
        // dbfile must agree.
        InputStream myinput =  mContext.getAssets().open(dbfile);
        String outfilename = dbpath+dbfile;
        OutputStream myoutput = new FileOutputStream(outfilename);
        byte[] buffer = new byte[1024];
        int length;
        // read returns -1 at the end of the stream, so the loop stops there; each pass copies at
        // most 1024 bytes.
        while ((length = myinput.read(buffer))>0){
            myoutput.write(buffer, 0, length);
        }
        myoutput.flush();
        myoutput.close();
        myinput.close();
    }
    
    /**
     * 从assets中将大的文件分割卡。分别拷贝到指定的路径
     * @param dbassets String assets中分割文件的前缀
     * @param dbpath String 数据库的路径
     * @param dbfile String 数据库的名称
     * @throws IOException IO异常
     */
    private void copyBigDatabase(String dbassets, String dbpath,
			String dbfile) throws IOException {
        String outfilename = dbpath + dbfile;
        // One output stream spans all parts, so the parts are joined in suffix order into a single
        // file.
        OutputStream myoutput = new FileOutputStream(outfilename);
        
        for (int i = ASSETS_SUFFIX_BEGIN; i <= ASSETS_SUFFIX_END; i++) {
            // Each part name is the prefix, a dot and the index; for a prefix "x", the single pass
            // opens "x.1".
            InputStream myinput = mContext.getAssets().open(dbassets + "." + i);
            byte[] buffer = new byte[1024];
            int length;
            while ((length = myinput.read(buffer)) > 0) {
                myoutput.write(buffer, 0, length);
            }
            myoutput.flush();
            myinput.close();
        }
        myoutput.close();
    }
    
    /**
     * 打开数据库，不存在时从assets中复制
     * @param dbname String 文件名称
     */
    public void openDatabase(String dbname){
        // Swaps "files" for "databases" in the files directory path, so "/data/data/pkg/files"
        // becomes "/data/data/pkg/databases/"; replace changes every "files" in the path, not just
        // the last one.
        String dbpath = mContext.getApplicationContext().getFilesDir().getAbsolutePath().replace("files", "databases")+"/";
        if(!checkDatabase(dbpath, dbname)){
            createDatabase(dbpath, dbname);
        }
        // Opens by bare name, which the platform resolves under the app's database directory; it
        // reaches the copied file only when the path derived above is that same directory.
        mDB = mContext.openOrCreateDatabase(dbname,Context.MODE_PRIVATE,null);
    }
    
    /**
     * 关闭数据库
     */
    public void closeDatabase(){
        if(mDB!=null){
            mDB.close();
        }
        mDB = null;
        // The context is dropped as well, so this instance cannot be reopened and needs a new
        // DBHelper.
        mContext = null;
    }
    
    /**
     *查询所有返回Cursor游标
     * @param sqlTab String 表
     * @return Cursor 游标
     */
    public Cursor queryAll(String sqlTab) {
        // Returns every column and row, with no filter or sort order.
        return mDB.query(sqlTab, null, null, null, null, null, null);
    }   
    
    /**
     * 删除一条
     * @param sqlTab String 表
     * @param id int id
     * @return int 影响的条数
     */
    public int delete(String sqlTab,int id) {        
        // Matches on the _id column and returns the number of rows removed, which is 0 when no row
        // has that id.
        return mDB.delete(sqlTab, "_id=?", new String [] {String.valueOf(id)});
    }
    
    /**
     * 获取数据库.
     * @return SQLiteDatabase 数据库
     */
    public SQLiteDatabase getDB() {
        return mDB;
    }
    
    /**
     * 开始事务.
     */
    public void beginTransaction() {
        // Calls must go begin, setTransactionSuccess, endTransaction; ending without marking
        // success rolls back every change since begin.
        mDB.beginTransaction();
    }
    
    /**
     * 设置事务成功.
     */
    public void setTransactionSuccess() {
        mDB.setTransactionSuccessful();
    }

    /**
     * 结束事务.
     */
    public void endTransaction() {
        mDB.endTransaction();
    }
}
