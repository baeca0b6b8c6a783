// Stand-in for the Hyphenate IM SDK 3.x EMCursorResult: one page of a paged answer and the cursor of the next.
package com.hyphenate.chat;

public class EMCursorResult<T> {
    private final T data;
    private final String cursor;

    EMCursorResult(T data, String cursor) {
        this.data = data;
        this.cursor = cursor;
    }

    public T getData() {
        return data;
    }

    /** Empty when there is no further page. */
    public String getCursor() {
        return cursor;
    }
}
