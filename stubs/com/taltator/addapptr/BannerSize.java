package com.taltator.addapptr;

/**
 * Stand-in for the ad mediation SDK: the banner size a load asks for. Fullscreen loads ask for none.
 */
public class BannerSize {
}
