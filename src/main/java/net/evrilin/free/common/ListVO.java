/*
 * Carries the data for one application entry as mutable fields with getters and setters, and holds
 * no logic of its own. It is Serializable, but the icon is transient, so a deserialized copy has a
 * null icon that callers must set again.
 */
package net.evrilin.free.common;

import android.graphics.drawable.Drawable;

import java.io.Serializable;

public class ListVO implements Serializable{
	/**
	 * Fixed id so serialized instances stay readable while the fields remain compatible.
	 */
	private static final long serialVersionUID = 1L;
	
	private transient Drawable appIcon;
    private String appName;
    private String appPackageName;
    private String[] appPermissionList;
    /**
     * Public as well as reachable through its accessors; it is 0 until set.
     */
    public int dangerPersent = 0;
    private String description;
    private String appPath;
    /**
     * Boxed Float, so it stays null until setPercent runs, and unboxing it before then throws
     * NullPointerException.
     */
    private Float percent;
    private int selector;
    private int appVersionCode;
    private String date;

    public void setAppIcon(Drawable appIcon){
        this.appIcon = appIcon;
    }

    public Drawable getAppIcon(){
        return this.appIcon;
    }
    
    public void setVersionCode(int appVersionCode){
        this.appVersionCode = appVersionCode;
    }

    public void setAppName(String appName){
        this.appName = appName;
    }

    public String getAppName(){
        return this.appName;
    }

    public void setAppPath(String appPath){
        this.appPath = appPath;
    }

    public String getAppPath(){
        return this.appPath;
    }

    public void setAppPackageName(String appPackageName){
        this.appPackageName = appPackageName;
    }

    public String getAppPackageName(){
        return this.appPackageName;
    }

    /**
     * Stores the caller's array itself, and the getter returns that same array, so changes made
     * through either side are shared.
     */
    public void setAppPermissionList(String[] appPermissionList){
        this.appPermissionList = appPermissionList;
    }

    public String[] getappPermissionList(){
        return this.appPermissionList;
    }

    public void setDangerPersent(int dangerPersent){
        this.dangerPersent = dangerPersent;
    }

    public int getDangerPersent(){
        return this.dangerPersent;

    }
    public void setDescription(String description){
        this.description = description;
    }

    public String getDescription(){
        return this.description;
    }
    public void setPercent(Float percent){
        this.percent = percent;
    }

    public Float getPercent(){
        return this.percent;
    }

    public void setSelector(int selector){
        this.selector = selector;
    }

    public int getSelector(){
        return this.selector;
    }

    public void setDate(String date){
        this.date = date;
    }

    public String getDate(){
        return (date);
    }
}
