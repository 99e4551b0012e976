/*
 * Holds static URL parts; callers join protocol, host and an endpoint path, such as HomeActivity's
 * /api/announcement.
 */
package com.velmeria.sunnyrun.config;

public class ServerConfig {
    // 请求地址由 protocol + host + 接口路径拼接
    public static String BASE_URL = "http://";
    public static String apiSchoolsPath = "api.service.example/schools";
    public static String protocol = "http://";
    public static String host = "campus.service.example";
}
