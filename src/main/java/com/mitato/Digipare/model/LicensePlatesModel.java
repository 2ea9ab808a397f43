/*
 * Declares no fields or methods of its own; instances carry no data beyond being Serializable.
 */
package com.mitato.Digipare.model;

import java.io.Serializable;

public class LicensePlatesModel implements Serializable {
}
