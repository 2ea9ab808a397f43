/*
 * Adds nothing to BookParkingSaoPauloReqModel, so it sends the same keys.
 */
package com.mitato.Digipare.model;

public class BookParkingFortalezaRequestModel extends BookParkingSaoPauloReqModel {
}
