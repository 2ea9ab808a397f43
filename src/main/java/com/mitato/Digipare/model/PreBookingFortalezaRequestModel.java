/*
 * Adds no members, so it is serialized with exactly the fields of PreBookingSaoPauloRequestModel.
 */
package com.mitato.Digipare.model;

public class PreBookingFortalezaRequestModel extends PreBookingSaoPauloRequestModel {
}
