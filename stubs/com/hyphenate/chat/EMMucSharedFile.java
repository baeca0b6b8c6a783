// Stand-in for the Hyphenate IM SDK 3.x EMMucSharedFile: the in-process IM service keeps no group files,
// the type only appears in EMGroupChangeListener.onSharedFileAdded.
package com.hyphenate.chat;

public class EMMucSharedFile {
}
