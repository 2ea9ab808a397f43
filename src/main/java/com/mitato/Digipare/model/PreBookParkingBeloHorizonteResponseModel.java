/*
 * Adds no members, so it reads the same ActionType and Message keys as
 * PreBookParkingSalvadorResponseModel.
 */
package com.mitato.Digipare.model;

public class PreBookParkingBeloHorizonteResponseModel extends PreBookParkingSalvadorResponseModel {
}
