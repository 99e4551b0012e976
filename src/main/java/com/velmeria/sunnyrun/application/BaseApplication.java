/*
 * Keeps process-wide state: a list of open activities that exit() finishes together, the current
 * user name and password held in memory, and the xUtils database configuration. onCreate
 * initializes xUtils and logging and then builds that configuration, so getDaoConfig returns null
 * until it has run.
 */
package com.velmeria.sunnyrun.application;

import android.app.Activity;
import android.app.Application;

import com.velmeria.sunnyrun.util.LogUtil;

import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

import org.xutils.DbManager;
import org.xutils.db.table.TableEntity;
import org.xutils.x;

public class BaseApplication extends Application {

    /**
     * Activities stay referenced here until they are destroyed or exit() clears the list.
     */
    private List<Activity> mList = new LinkedList<Activity>();
    private DbManager.DaoConfig daoConfig;

    private String mUserName;
    private String mPassword;

    public DbManager.DaoConfig getDaoConfig() {
        return daoConfig;
    }

    /**
     * Logs the stored name on each read; returns null until the setter has run.
     */
    public String getmUserName() {
        LogUtil.info("mUserName = " + mUserName);
        return mUserName;
    }

    /**
     * The setters return this, so a name and a password can be set in one chained call.
     */
    public BaseApplication setmUserName(String mUserName) {
        this.mUserName = mUserName;
        return this;
    }

    public String getmPassword() {

        LogUtil.info("getmPassword");
        return mPassword;
    }

    public BaseApplication setmPassword(String mPassword) {
        this.mPassword = mPassword;
        return this;
    }

    public void addActivity(Activity activity) {
        mList.add(activity);
    }

    public void removeActivity(Activity activity) {
        // Removes every occurrence, since addActivity does not check for duplicates.
        mList.removeAll(Collections.singleton(activity));
    }

    // 遍历所有Activity并finish
    public void exit() {
        try {
            // Finishes each non-null entry and then empties the list; if a finish call throws, the
            // exception is printed and clear() is skipped, so the list keeps its entries.
            for (Activity activity : mList) {
                if (activity != null)
                    activity.finish();
            }
            mList.clear();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onCreate() {
        // xUtils is initialized first, before the database configuration below and before the
        // x.http and x.view calls made by activities.
        x.Ext.init(this);
        LogUtil.init(this);
        LogUtil.info("baseapplication oncreat");
        // Only builds the configuration for sunrun.db at version 1; its listeners run when a
        // DbManager created from it creates tables, upgrades or opens the database.
        daoConfig = new DbManager.DaoConfig()
                .setDbName("sunrun.db")
                .setTableCreateListener(new DbManager.TableCreateListener() {
                    @Override
                    public void onTableCreated(DbManager db, TableEntity<?> table) {
                        LogUtil.info("onTableCreated", table.getName());
                    }
                })
                        //设置数据库版本
                .setDbVersion(1)
                .setDbUpgradeListener(new DbManager.DbUpgradeListener() {
                    @Override
                    public void onUpgrade(DbManager db, int oldVersion, int newVersion) {
                    }
                })
                .setDbOpenListener(new DbManager.DbOpenListener() {
                    @Override
                    public void onDbOpened(DbManager db) {
                        // 开启WAL
                        db.getDatabase().enableWriteAheadLogging();
                    }
                });
        super.onCreate();
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
    }
}
