package com.taltator.addapptr;

import java.util.LinkedHashSet;
import java.util.Set;

/**
 * Stand-in for the ad mediation SDK: the plugins that wrap it, with their versions, for the debug
 * info.
 */
public class PluginVersioningTool {
    public enum PluginName {
        Unity
    }

    private static final Set<String> pluginInformation = new LinkedHashSet<>();

    public static void appendPluginInformation(PluginName pluginName, String version) {
        pluginInformation.add(pluginName + " " + version);
    }

    static String getPluginInformation() {
        return String.join(", ", pluginInformation);
    }
}
