// Stand-in for the Hyphenate IM SDK 3.x EMMessageBody: the content part of a message of the in-process IM service.
package com.hyphenate.chat;

public abstract class EMMessageBody {
}
