// Stand-in for the Hyphenate IM SDK 3.x EMOptions: the in-process IM service needs no options; the type is
// handed to EaseUI.init.
package com.hyphenate.chat;

public class EMOptions {
}
