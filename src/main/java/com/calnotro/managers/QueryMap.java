package com.calnotro.managers;

import java.util.LinkedHashMap;

/**
 * The form fields of a multipart request, in the order they were put.
 */
public class QueryMap extends LinkedHashMap<String, Object> {
}
