package com.nd.android.mtbb.model;

/**
 * 视频类.
 *
 */
public class Shipin {

    /** 自动增值id*/
    public int id;
    /** 名称*/
    public String name;
    /** 缩略图地址*/
    public String thumbnail;
    /** 影音文件地址*/
    public String source;
    /** 类型 */
    public String category;
    
    /**
     * 构造方法.
     */
    public Shipin(){
        
    }
    
    /**
     * 构造方法.
     *
     * @param name 名称
     * @param thumbs 缩略图地址
     * @param source 影音地址
     * @param category 类型
     */
    public Shipin(String name, String thumbs, String source, String category){
        // id stays 0 here, so this constructor suits rows not yet inserted, whose id the database
        // assigns.
        this.name = name;
        this.thumbnail = thumbs;
        this.source = source;
        this.category = category;
    }
    
    
    /**
     * 构造方法.
     * @param id 自动增值id
     * @param name 名称
     * @param thumbs 缩略图地址
     * @param source 影音地址
     * @param category 类型
     */
    public Shipin(int id, String name, String thumbs, String source, String category){
        // Use this constructor for rows read back from the table, where _id is already known.
        this.id = id;
        this.name = name;
        this.thumbnail = thumbs;
        this.source = source;
        this.category = category;
    }
}
