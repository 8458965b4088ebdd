package com.vungle.publisher;

/**
 * Stand-in for Vungle's SDK, an ad service: the settings of a play, which the plain ads here
 * don't need.
 */
public class AdConfig {
}
