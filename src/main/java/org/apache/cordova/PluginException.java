/*
 * Throwable subclass carrying only a message, used as a reportable error.
 */
package org.apache.cordova;

public class PluginException extends Throwable {

    public PluginException(String msg){
        super(msg);
    }
}
