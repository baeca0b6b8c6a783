/*
 * A plain bean holding the fields of an "oa" message as the server sends them. Most values stay
 * strings, including the colours and the attachment count, and are read by whatever displays the
 * message. Only rich has a default value; the others start as null or 0.
 */
package com.zalrevio.mobileplatform.work.entity;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * An "oa" message: a coloured head, a body with title, author, rich number, content, form rows,
 * business status and attachment count, and the URLs it opens.
 */
public class OaMsgEntity extends BaseMsgEntity {
    private String bgcolor;
    private String text;
    /**
     * Kept as a String, so any numeric use requires parsing by the reader.
     */
    private String file_count;
    private String relation;
    /**
     * Defaults to an empty map, so getRich is non-null until setRich(null) is called.
     */
    private HashMap<String, String> rich = new HashMap<>();
    private String content;
    /**
     * Stays 0 when the server sends no value.
     */
    private int content_max_line;
    private String title;
    private String author;
    /**
     * Status text and its colour are separate fields and are set independently.
     */
    private String ywstatus_text;
    private String ywstatus_color;
    /**
     * Each form row is a string-to-string map. The list has no default value, so getForm returns
     * null until it is set.
     */
    private ArrayList<HashMap<String, String>> form;
    /**
     * Two target addresses are kept apart: msg_url and scheme_url.
     */
    private String msg_url;
    private String scheme_url;

    public String getBgcolor() {
        return bgcolor;
    }

    public void setBgcolor(String bgcolor) {
        this.bgcolor = bgcolor;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public String getFile_count() {
        return file_count;
    }

    public void setFile_count(String file_count) {
        this.file_count = file_count;
    }

    public String getRelation() {
        return relation;
    }

    public void setRelation(String relation) {
        this.relation = relation;
    }

    public HashMap<String, String> getRich() {
        return rich;
    }

    public void setRich(HashMap<String, String> rich) {
        this.rich = rich;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public int getContent_max_line() {
        return content_max_line;
    }

    public void setContent_max_line(int content_max_line) {
        this.content_max_line = content_max_line;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getAuthor() {
        return author;
    }

    public void setAuthor(String author) {
        this.author = author;
    }

    public String getYwstatus_text() {
        return ywstatus_text;
    }

    public void setYwstatus_text(String ywstatus_text) {
        this.ywstatus_text = ywstatus_text;
    }

    public String getYwstatus_color() {
        return ywstatus_color;
    }

    public void setYwstatus_color(String ywstatus_color) {
        this.ywstatus_color = ywstatus_color;
    }

    public ArrayList<HashMap<String, String>> getForm() {
        return form;
    }

    public void setForm(ArrayList<HashMap<String, String>> form) {
        this.form = form;
    }

    public String getMsg_url() {
        return msg_url;
    }

    public void setMsg_url(String msg_url) {
        this.msg_url = msg_url;
    }

    public String getScheme_url() {
        return scheme_url;
    }

    public void setScheme_url(String scheme_url) {
        this.scheme_url = scheme_url;
    }
}
