package com.calnotro.config;

/**
 * Settings of the request classes: how dates are parsed, how the token travels and the body type.
 */
public class Config {

    public enum AuthMethod { POST, BASIC }

    public static final String DATE_FORMAT = "yyyy-MM-dd HH:mm:ss";

    public static final AuthMethod AUTH_METHOD = AuthMethod.POST;

    public static final String REQUEST_BODY_CONTENT_TYPE = "application/json";
}
