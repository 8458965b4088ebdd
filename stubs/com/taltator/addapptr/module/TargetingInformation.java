package com.taltator.addapptr.module;

import java.util.List;
import java.util.Map;

/**
 * Stand-in for the ad mediation SDK: the targeting keywords that a load hands to an adapter.
 */
public class TargetingInformation {
    public final Map<String, List<String>> keywords;

    public TargetingInformation(Map<String, List<String>> keywords) {
        this.keywords = keywords;
    }
}
