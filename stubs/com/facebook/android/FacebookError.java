/*
 * Stand-in for the Facebook SDK's FacebookError, the error Facebook's server reports. The
 * stand-in has no server, so nothing raises it.
 */
package com.facebook.android;

public class FacebookError extends RuntimeException {
}
