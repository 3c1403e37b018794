/*
 * Stand-in for the Google Mobile Ads SDK, which the registry does not serve. Nothing goes to the
 * network: a banner is a plain block with the word "Ad", and a full-screen ad shows nothing.
 */
package com.google.ads.mediation.admob;

/**
 * Names the network that an ad request's extras are for.
 */
public class AdMobAdapter {
}
