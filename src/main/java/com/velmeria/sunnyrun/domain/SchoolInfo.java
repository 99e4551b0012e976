/*
 * Holds one school's name and the host and port of its server, all as strings; the constructor
 * sets them once and callers then only read them.
 */
package com.velmeria.sunnyrun.domain;

public class SchoolInfo {

    private String schoolName;
    private String schoolHost;
    private String schoolPort;

    public SchoolInfo(String schoolName, String schoolHost, String schoolPort) {
        this.schoolName = schoolName;
        this.schoolHost = schoolHost;
        this.schoolPort = schoolPort;
    }

    public String getSchoolName() {
        return schoolName;
    }

    public String getSchoolHost() {
        return schoolHost;
    }

    public String getSchoolPort() {
        return schoolPort;
    }
}
