/*
 * Maps one row of the runner_info table through xUtils annotations; the student id is the primary
 * key and must be set by the caller because autoGen is false, and every other column is stored as
 * text.
 */
package com.velmeria.sunnyrun.db.model;

import org.xutils.db.annotation.Column;
import org.xutils.db.annotation.Table;

/**
 * 学生的分组要求，以学号为主键
 */
@Table(name = "runner_info")
public class RunnerInfo {

    @Column(name = "id", isId = true, autoGen = false)
    private String id;
    @Column(name = "name")
    private String name;
    @Column(name = "count")
    private String count;
    @Column(name = "speed")
    private String speed;
    @Column(name = "groupId")
    private String groupId;
    @Column(name = "mileage")
    private String mileage;

    /**
     * The no-argument constructor lets the database layer create an empty object and fill its
     * fields when reading rows.
     */
    public RunnerInfo() {
    }

    public RunnerInfo(String id, String name, String count, String speed, String groupId, String mileage) {
        this.id = id;
        this.name = name;
        this.count = count;
        this.speed = speed;
        this.groupId = groupId;
        this.mileage = mileage;
    }
}
