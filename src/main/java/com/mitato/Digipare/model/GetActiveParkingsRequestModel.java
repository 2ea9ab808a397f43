/*
 * Adds no members, so it is sent with exactly the fields of AccountInfoRequestModel.
 */
package com.mitato.Digipare.model;

public class GetActiveParkingsRequestModel extends AccountInfoRequestModel {
}
