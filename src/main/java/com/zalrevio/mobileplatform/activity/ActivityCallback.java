/*
 * Declares the operations a screen exposes for driving its header bar: the left area and label,
 * the title, two right-hand slots and the header view itself. Each setter covers visibility, text,
 * colour, background, enabled state or a click listener for one of these parts. EMPTY_INSTANCE
 * supplies an implementation whose every method does nothing, so a holder can call through it
 * without checking for null.
 */
package com.zalrevio.mobileplatform.activity;

import android.view.View;

public interface ActivityCallback {
    /**
     * Shared do-nothing implementation: every override has an empty body, so calls through it
     * neither change any view nor throw. Because it is a single static instance, it is the same
     * object wherever it is used.
     */
    public static final ActivityCallback EMPTY_INSTANCE = new ActivityCallback() {
        @Override
        public void setLeftLayoutVisibility(int visibility) {

        }

        @Override
        public void setLeftLabelVisibility(int visible) {

        }

        @Override
        public void setLeftOnClickListener(View.OnClickListener listener) {

        }

        @Override
        public void setTitleVisibility(int visibility) {

        }

        @Override
        public void setRightOneVisibility(int visibility) {

        }

        @Override
        public void setRightTwoVisibility(int visibility) {

        }

        @Override
        public void setTitle(String msg) {

        }

        @Override
        public void setTitle(int id) {

        }

        @Override
        public void setTitleColor(int color) {

        }

        @Override
        public void setHeadBackgroudColor(int color) {

        }

        @Override
        public void setHeadBackgroundResource(int resId) {

        }

        @Override
        public void setRightOneBackground(int id) {

        }

        @Override
        public void setRightTwoBackground(int id) {

        }

        @Override
        public void setRightTwoTextColor(int color) {

        }

        @Override
        public void setRightOneEnable(boolean enable) {

        }

        @Override
        public void setRightOneContent(String msg) {

        }

        @Override
        public void setRightOneContent(int id) {

        }

        @Override
        public void setRightTwoEnable(boolean enable) {

        }

        @Override
        public void setRightTwoContent(String msg) {

        }

        @Override
        public void setRightTwoContent(int id) {

        }

        @Override
        public void visibleHeadView(){

        }

        @Override
        public void setHeadViewVisibility(int visibility) {

        }

        @Override
        public void setRightOneLayoutClickListener(View.OnClickListener listener) {

        }

        @Override
        public void setRightTwoLayoutClickListener(View.OnClickListener listener) {

        }


    };
    void setLeftLayoutVisibility(int visibility);

    void setLeftLabelVisibility(int visible);

    void setLeftOnClickListener(View.OnClickListener listener);

    void setTitleVisibility(int visible);

    void setRightOneVisibility(int visible);
    void setRightTwoVisibility(int visible);

    /**
     * The title and both right-slot contents come in String and int overloads; the int form takes
     * an id in place of literal text.
     */
    void setTitle(String msg);

    void setTitle(int id);

    void setTitleColor(int color);
    void setHeadBackgroundResource(int id);

    void setHeadBackgroudColor(int color);


    void setHeadViewVisibility(int visible);

    /**
     * Takes no argument, unlike setHeadViewVisibility, so an implementation decides on its own
     * what visible state it applies.
     */
    void visibleHeadView();

    void setRightOneBackground(int id);
    void setRightTwoBackground(int id);

    void setRightTwoTextColor(int color);


    void setRightOneEnable(boolean enable);
    void setRightOneContent(String msg);
    void setRightOneContent(int id);
    void setRightTwoEnable(boolean enable);
    void setRightTwoContent(String msg);
    void setRightTwoContent(int id);

    void setRightOneLayoutClickListener(View.OnClickListener listener);

    void setRightTwoLayoutClickListener(View.OnClickListener listener);



}
