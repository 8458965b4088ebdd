package com.taltator.addapptr.ad;

/**
 * Stand-in for the ad mediation SDK: a VAST ad's data. Nothing here creates a VAST placement.
 */
public class VASTAdData {
}
