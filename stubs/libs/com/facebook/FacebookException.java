/*
 * Stand-in for the Facebook SDK's FacebookException (facebook-core); see FacebookSdk for why.
 */
package com.facebook;

public class FacebookException extends RuntimeException {
}
