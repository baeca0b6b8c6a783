package org.apache.cordova;

public class PluginUtils {
}
