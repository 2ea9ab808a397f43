/*
 * Adds no members, so it reads exactly the keys of PreBookingSaoPauloResponseModel.
 */
package com.mitato.Digipare.model;

public class PreBookingFortalezaResponseModel extends PreBookingSaoPauloResponseModel {
}
