/*
 * Holds one custom permission name as a string constant.
 */
package com.quarorel.biblioteca;

public final class Manifest
{
    public static final class permission
    {
        public static final String MAPS_RECEIVE = "com.mitato.Digipare.maps.permission.MAPS_RECEIVE";
    }
}
