package com.zalrevio.widget;

/**
 * A text view that keeps its text resource id, so its text can be loaded again in the current
 * language.
 */
public interface LangView {

    void setTextById(int id);

    void setTextWithString(String text);

    void reLoadLanguage();
}
