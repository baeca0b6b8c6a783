// Stand-in for the Hyphenate IM SDK 3.x EMConnectionListener: hears the in-process IM service connect and disconnect.
package com.hyphenate;

public interface EMConnectionListener {
    void onConnected();

    void onDisconnected(int error);
}
