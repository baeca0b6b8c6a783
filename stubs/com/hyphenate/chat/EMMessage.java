// Stand-in for the Hyphenate IM SDK 3.x EMMessage: a text, image, voice or command message of the in-process
// IM service, with its extension attributes, direction, send status and read marks.
package com.hyphenate.chat;

import com.hyphenate.EMCallBack;
import com.hyphenate.exceptions.HyphenateException;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.File;
import java.util.LinkedHashMap;
import java.util.Map;

public class EMMessage {

    public enum ChatType {Chat, GroupChat, ChatRoom}

    public enum Type {TXT, IMAGE, VIDEO, LOCATION, VOICE, FILE, CMD}

    public enum Direct {SEND, RECEIVE}

    public enum Status {SUCCESS, FAIL, INPROGRESS, CREATE}

    final String msgId;
    final Type type;
    final EMMessageBody body;
    final long msgTime;
    String from;
    final String to;
    ChatType chatType = ChatType.Chat;
    Direct direct = Direct.SEND;
    Status status = Status.CREATE;
    boolean acked;
    boolean unread;
    final Map<String, Object> attributes = new LinkedHashMap<>();
    EMCallBack messageStatusCallback;

    private EMMessage(Type type, EMMessageBody body, String to) {
        this.msgId = EMCloud.nextMsgId();
        this.msgTime = EMCloud.nextMsgTime();
        this.type = type;
        this.body = body;
        this.from = EMClient.getInstance().getCurrentUser();
        this.to = to;
    }

    /** The copy a recipient's conversation keeps. */
    private EMMessage(EMMessage sent) {
        msgId = sent.msgId;
        msgTime = sent.msgTime;
        type = sent.type;
        body = sent.body;
        from = sent.from;
        to = sent.to;
        chatType = sent.chatType;
        direct = Direct.RECEIVE;
        status = Status.SUCCESS;
        unread = true;
        attributes.putAll(sent.attributes);
    }

    EMMessage copyForRecipient() {
        return new EMMessage(this);
    }

    public static EMMessage createTxtSendMessage(String content, String username) {
        return new EMMessage(Type.TXT, new EMTextMessageBody(content), username);
    }

    /** Null when the image file does not exist. */
    public static EMMessage createImageSendMessage(String imagePath, boolean sendOriginalImage, String username) {
        if (imagePath == null || !new File(imagePath).isFile()) {
            return null;
        }
        // The sendOriginalImage argument is ignored in this stub; the Hyphenate SDK records it on
        // the image body to choose between sending the original file and a compressed copy.
        return new EMMessage(Type.IMAGE, new EMImageMessageBody(new File(imagePath)), username);
    }

    /** Null when the voice file does not exist. */
    public static EMMessage createVoiceSendMessage(String filePath, int timeLength, String username) {
        if (filePath == null || !new File(filePath).isFile()) {
            return null;
        }
        return new EMMessage(Type.VOICE, new EMVoiceMessageBody(new File(filePath), timeLength), username);
    }

    public String getMsgId() {
        return msgId;
    }

    public long getMsgTime() {
        return msgTime;
    }

    public String getFrom() {
        return from;
    }

    public String getTo() {
        return to;
    }

    public Type getType() {
        return type;
    }

    public EMMessageBody getBody() {
        return body;
    }

    public ChatType getChatType() {
        return chatType;
    }

    public void setChatType(ChatType chatType) {
        this.chatType = chatType;
    }

    public Direct direct() {
        return direct;
    }

    public Status status() {
        synchronized (EMCloud.LOCK) {
            return status;
        }
    }

    /** Whether the peer has read it (for a sent message) or a read mark was sent (for a received one). */
    public boolean isAcked() {
        synchronized (EMCloud.LOCK) {
            return acked;
        }
    }

    public void setMessageStatusCallback(EMCallBack callback) {
        this.messageStatusCallback = callback;
    }

    public void setAttribute(String attribute, String value) {
        putAttribute(attribute, value);
    }

    public void setAttribute(String attribute, boolean value) {
        putAttribute(attribute, value);
    }

    public void setAttribute(String attribute, int value) {
        putAttribute(attribute, value);
    }

    public void setAttribute(String attribute, JSONObject value) {
        putAttribute(attribute, value);
    }

    public void setAttribute(String attribute, JSONArray value) {
        putAttribute(attribute, value);
    }

    private void putAttribute(String attribute, Object value) {
        synchronized (EMCloud.LOCK) {
            attributes.put(attribute, value);
        }
    }

    private Object attribute(String attribute) {
        synchronized (EMCloud.LOCK) {
            return attributes.get(attribute);
        }
    }

    public String getStringAttribute(String attribute, String defaultValue) {
        Object value = attribute(attribute);
        return value instanceof String ? (String) value : defaultValue;
    }

    public boolean getBooleanAttribute(String attribute, boolean defaultValue) {
        Object value = attribute(attribute);
        return value instanceof Boolean ? (Boolean) value : defaultValue;
    }

    public int getIntAttribute(String attribute) throws HyphenateException {
        Object value = attribute(attribute);
        if (value instanceof Integer) {
            return (Integer) value;
        }
        throw new HyphenateException(EMCloud.ERROR_ATTRIBUTE_NOT_FOUND, "attribute " + attribute + " is not an int");
    }

    @Override
    public String toString() {
        return "EMMessage{" + type + " " + msgId + " " + from + "->" + to + " " + chatType + " " + direct + " " + status + "}";
    }
}
