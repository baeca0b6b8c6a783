/*
 * Part of the Apache Cordova stand-in: reads res/xml/config.xml, the plug-ins
 * (<feature name="Service"><param name="android-package" value="class"/></feature>) and the start
 * page (<content src="..."/>, relative to file:///android_asset/www/).
 */
package org.apache.cordova;

import android.content.Context;
import android.content.res.XmlResourceParser;
import android.util.Log;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.Map;

public class ConfigXmlParser {
    private static final String ASSET_WWW = "file:///android_asset/www/";

    private final Map<String, String> pluginClasses = new LinkedHashMap<>();
    private String launchUrl = ASSET_WWW + "index.html";

    public void parse(Context context) {
        int id = context.getResources().getIdentifier("config", "xml", context.getPackageName());
        if (id == 0) {
            Log.w("ConfigXmlParser", "res/xml/config.xml is missing");
            return;
        }
        try (XmlResourceParser xml = context.getResources().getXml(id)) {
            String service = null;
            for (int event = xml.getEventType(); event != XmlPullParser.END_DOCUMENT; event = xml.next()) {
                // Only feature, param and content tags are read here, so preference tags are
                // skipped, whereas Cordova's parser also collects them as preferences.
                if (event == XmlPullParser.START_TAG) {
                    String tag = xml.getName();
                    if ("feature".equals(tag)) {
                        service = xml.getAttributeValue(null, "name");
                    } else if ("param".equals(tag) && service != null
                            && "android-package".equals(xml.getAttributeValue(null, "name"))) {
                        pluginClasses.put(service, xml.getAttributeValue(null, "value"));
                    } else if ("content".equals(tag)) {
                        String src = xml.getAttributeValue(null, "src");
                        launchUrl = src.contains(":") ? src : ASSET_WWW + src;
                    }
                } else if (event == XmlPullParser.END_TAG && "feature".equals(xml.getName())) {
                    service = null;
                }
            }
        } catch (XmlPullParserException | IOException e) {
            Log.e("ConfigXmlParser", "cannot read config.xml", e);
        }
    }

    /** Service name to plug-in class name. */
    public Map<String, String> getPluginClasses() {
        return pluginClasses;
    }

    public String getLaunchUrl() {
        return launchUrl;
    }
}
