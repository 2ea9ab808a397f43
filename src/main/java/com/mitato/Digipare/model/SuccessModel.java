/*
 * Adds no members, so it parses exactly the keys of MessageResponseModel.
 */
package com.mitato.Digipare.model;

public class SuccessModel extends MessageResponseModel {
}
