/*
 * Stand-in for the Facebook SDK's DialogError, the error a sign-in dialog reports. The stand-in
 * sign-in never fails, so nothing raises it.
 */
package com.facebook.android;

public class DialogError extends Throwable {
}
