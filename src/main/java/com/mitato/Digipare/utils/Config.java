/*
 * Holds fixed build flags and the server base address. String.format(URL_PATTERN, BASE_URL, "a",
 * "b") yields BASE_URL + "/a/b".
 */
package com.mitato.Digipare.utils;

public class Config {
    public static final boolean DEBUG = false;
    public static final String BUILD_TYPE = "release";
    public static final String VERSION_NAME = "2.0.129";
    public static final int VERSION_CODE = 20129;

    public static final String SERVER_ADDRESS = "https://api.parking-service.example/ApiServiceProd";

    public static final String BASE_URL = SERVER_ADDRESS;
    public static final String URL_PATTERN = "%s/%s/%s";
}
