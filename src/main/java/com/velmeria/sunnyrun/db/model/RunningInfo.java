/*
 * Maps one run record in the running_info table, where the database assigns the integer id and the
 * date, distance, speed, validity flag and time are all stored as strings. Date, mileage, speed
 * and isValid can be read and set; time can only be set through this class.
 */
package com.velmeria.sunnyrun.db.model;

import org.xutils.db.annotation.Column;
import org.xutils.db.annotation.Table;

/**
 * 一次跑步记录
 */
@Table(name = "running_info")
public class RunningInfo {

    /**
     * With autoGen true the database numbers the rows, so a record that has not been saved yet
     * still holds id 0.
     */
    @Column(name = "id", isId = true, autoGen = true)
    private int id;
    @Column(name = "date")
    private String date;
    @Column(name = "mileage")
    private String mileage;
    @Column(name = "speed")
    private String speed;
    @Column(name = "isValid")
    private String isValid;
    @Column(name = "time")
    private String time;

    public RunningInfo() {
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public String getMileage() {
        return mileage;
    }

    public void setMileage(String mileage) {
        this.mileage = mileage;
    }

    public String getSpeed() {
        return speed;
    }

    public void setSpeed(String speed) {
        this.speed = speed;
    }

    public String getIsValid() {
        return isValid;
    }

    public void setIsValid(String isValid) {
        this.isValid = isValid;
    }

    public void setTime(String time) {
        this.time = time;
    }
}
