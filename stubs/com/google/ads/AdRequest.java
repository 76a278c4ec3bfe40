/*
 * Stand-in for the ad SDK's AdRequest. The ad service can't be had here, so a request carries
 * nothing and AdView never loads an ad.
 */
package com.google.ads;

public class AdRequest {
}
