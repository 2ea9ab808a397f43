package com.mitato.Digipare.model;

import java.io.Serializable;

/**
 * Declares no fields or methods; it serves only as a Serializable type.
 */
public class ConfirmParkingMessageResponseModel implements Serializable {
}
