/*
 * Provides a single shared object that opens "sucai.db" through DBHelper and turns its rows into
 * model objects. Rows of a caller-named table become Shipin, rows of "zhuti" become Texiao and
 * rows of "pintu" become PuzzleTemplate lists filtered by capacity. Shipin rows can also be
 * inserted and deleted. setup must run before any database method and close releases the database
 * afterwards. The static getBitmapFromAssert reads the application's assets instead and needs no
 * setup.
 */
package com.nd.android.mtbb.model;

import android.content.ContentValues;
import android.content.Context;
import android.content.res.AssetManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.nd.android.mtbb.app.MtbbApplication;
import com.nd.android.mtbb.utils.SucaiUtil;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * 本地素材管理.
 *
 */
public class SucaiManager {

    /** DBHelper. */
    private DBHelper dbhelper;
    
    /** 上下文 */
    Context context;
    
    /** 实例 */
    private static SucaiManager instance = new SucaiManager();
    
    /**
     * 构造.
     */
    private SucaiManager(){
        
    }
    
    /**
     * 初始化并打开素材数据库.
     * @param context 上下文
     */
    public void setup(Context context){
        this.context = context;
        dbhelper = new DBHelper(context);
        // The context is kept because getPuzzleTemplateByCapacity passes it to
        // SucaiUtil.loadPintuMoban.
        dbhelper.openDatabase("sucai.db");
    }
    
    /**
     * 关闭.
     */
    public void close() {
        // Needs setup to have run first; dbhelper is null until then.
        dbhelper.closeDatabase();
    }
    
    /**
     * 得到实例.
     * @return 实例
     */
    public static SucaiManager inst(){
        // The instance is created when the class loads, so every call returns the same object.
        return instance;
    } 
    
    /**
     * 通过文件名称得到bitmap.
     * 
     * @param category 类型
     * @param name 文件名称
     * @return bitmap
     */
    public static Bitmap getBitmapFromAssert(String category, String name) {
        // Uses the application's assets rather than this.context, so it works before setup.
        AssetManager assManager = MtbbApplication.getInstance().getAssets();
        Bitmap bitmap = null;
        try {
            // Every listed category decodes the asset at name the same way. Any other category,
            // such as "motif_en", returns null. A missing asset prints the IOException and also
            // returns null.
            if (category.equals("beijing")) {// 背景
                bitmap = BitmapFactory.decodeStream(assManager.open(name));
            } else if (category.equals("border")) {// 边框
                bitmap = BitmapFactory.decodeStream(assManager.open(name));
            } else if (category.equals("egao")) {// 表情
                bitmap = BitmapFactory.decodeStream(assManager.open(name));
            } else if (category.equals("juese")) {// 角色
                bitmap = BitmapFactory.decodeStream(assManager.open(name));
            } else if (category.equals("lxiangkuang")) {// 横向相框
                bitmap = BitmapFactory.decodeStream(assManager.open(name));
            } else if (category.equals("meihua")) {// 梅花
                bitmap = BitmapFactory.decodeStream(assManager.open(name));
            } else if (category.equals("pxiangkuang")) {// 竖向相框
                bitmap = BitmapFactory.decodeStream(assManager.open(name));
            } else if (category.equals("qipao")) {// 气泡
                bitmap = BitmapFactory.decodeStream(assManager.open(name));
            } else if (category.equals("saihong")) {// 腮红
                bitmap = BitmapFactory.decodeStream(assManager.open(name));
            } else if (category.equals("shipin")) {// 视频
                bitmap = BitmapFactory.decodeStream(assManager.open(name));
            } else if (category.equals("wenben")) {// 文本栏标
                bitmap = BitmapFactory.decodeStream(assManager.open(name));
            } else if (category.equals("overlay")) {// 花边
                bitmap = BitmapFactory.decodeStream(assManager.open(name));
            } 
        } catch (IOException e) {
            e.printStackTrace();
        }
        return bitmap;
    }
    
    /**
     * 通过表明插入视频数据
     *
     * @param tableName 表名
     * @param shipin 视频
     * @return 最后的id
     */
    public long insertShipinByTableName(String tableName, Shipin shipin){
        ContentValues values = new ContentValues();
        // The id field is not written, so the table supplies _id itself.
        values.put("name", shipin.name);
        values.put("thumbnail", shipin.thumbnail);
        values.put("source", shipin.source);
        values.put("category", shipin.category);
        // SQLiteDatabase.insert returns the new row id, or -1 when the insert fails.
        return dbhelper.getDB().insert(tableName, "", values);
    }
    
    /**
     * 通过表明获得数据.
     */
    public ArrayList<Shipin> getShipinBayTableName(String tableName){
        ArrayList<Shipin> shipins = new ArrayList<Shipin>();
        // Rows come back sorted by name, and the table must have _id, name, thumbnail, source and
        // category columns.
        Cursor cursor = dbhelper.getDB().query(tableName, null, null, null, null, null, "name");
        // On an empty result moveToFirst leaves isAfterLast true, so an empty table gives an empty
        // list.
        cursor.moveToFirst();
        while (!cursor.isAfterLast()){
            Shipin shipin = new Shipin();
            shipin.id = cursor.getInt(cursor.getColumnIndex("_id"));
            shipin.name = cursor.getString(cursor.getColumnIndex("name"));
            shipin.thumbnail = cursor.getString(cursor.getColumnIndex("thumbnail"));
            shipin.source = cursor.getString(cursor.getColumnIndex("source"));
            shipin.category = cursor.getString(cursor.getColumnIndex("category"));
            shipins.add(shipin);
            cursor.moveToNext();
        }
        cursor.close();
        return shipins;
    }
    
    /**
     * 得到所有的特效数据.
     *
     * @return 特效数据集合
     */
    public ArrayList<Texiao> getAllTexiao(){
        ArrayList<Texiao> texiaos = new ArrayList<Texiao>();
        Cursor cursor = dbhelper.queryAll("zhuti");
        cursor.moveToFirst();
        while (!cursor.isAfterLast()){
            Texiao texiao = new Texiao();
            texiao.id = cursor.getInt(cursor.getColumnIndex("_id"));
            texiao.name = cursor.getString(cursor.getColumnIndex("name"));
            texiao.thumbnail = cursor.getString(cursor.getColumnIndex("thumbnail"));
            // The source column fills overlay, and the category column fills both filter and
            // category.
            texiao.overlay = cursor.getString(cursor.getColumnIndex("source"));
            texiao.filter =  cursor.getString(cursor.getColumnIndex("category"));
            texiao.category = texiao.filter;
            texiaos.add(texiao);
            cursor.moveToNext();
        }
        cursor.close();
        return texiaos;
    }
    
    /**
     * 按id删除视频数据.
     *
     * @param tableName 表名
     * @param ids 要删除的id集合
     */
    public void deleteShipin(String tableName, List<Integer> ids){
        // 在一个事务中批量删除
        dbhelper.beginTransaction();
        try {
            for (int id : ids) {
                // If any delete throws, setTransactionSuccess is skipped and the finally block
                // rolls back every delete in the batch.
                dbhelper.delete(tableName, id);
            }
            dbhelper.setTransactionSuccess();
        } finally {
            dbhelper.endTransaction();
        }
    }
    
    /**
     * 通过 模板的类型 选取需要的模板集合
     *
     * @param capacity 模板类型
     * @return 模板对象集合
     */
    public ArrayList<PuzzleTemplate> getPuzzleTemplateByCapacity(int capacity) {
        // Stays null when the pintu table has no rows, but a table whose rows all have a different
        // capacity returns an empty list.
        ArrayList<PuzzleTemplate> puzzles = null;
        Cursor cursor = dbhelper.queryAll("pintu");
        if (cursor.getCount() > 0) {
            puzzles = new ArrayList<PuzzleTemplate>();
        }
        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            // The template file is loaded for every row before the capacity check, so rows that
            // are then skipped still cost a load.
            PuzzleTemplate puzzle = SucaiUtil.loadPintuMoban(cursor.getString(cursor
                    .getColumnIndex("source")), context);
            // The row's capacity, name and thumbnail overwrite the values from the loaded file,
            // including the default capacity of 2.
            puzzle.capacity = cursor.getInt(cursor.getColumnIndex("capacity"));
            puzzle.name = cursor.getString(cursor.getColumnIndex("name"));
            puzzle.thumbnail = cursor.getString(cursor.getColumnIndex("thumbnail"));
            
            if (puzzle.capacity == capacity) {
                puzzles.add(puzzle);
            }
            cursor.moveToNext();
        }
        cursor.close();
        return puzzles;
    }
}
