/*
 * The phone's contacts for tests: Robolectric has no contacts provider, so this one stands in for it under
 * the authority com.android.contacts. It keeps rows of contacts, phones and e-mails in memory and answers
 * queries for a projection with an optional "COLUMN=?" (or "COLUMN like ?") selection.
 *
 *   long id = PhoneContacts.add("李雷", "13900000001", "lilei@example.com");
 * The first add() of a test registers the provider with the test's application, starting empty.
 */
package com.zalrevio.test;

import android.app.Application;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.ContactsContract;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Each instance of this provider reads the static tables below, which add() fills, so rows added
 * before or after Robolectric creates an instance are seen by its queries.
 */
public class PhoneContacts extends ContentProvider {
    /**
     * Each row maps a column name to its value; a contact's id is its position in this list plus
     * one.
     */
    private static final List<Map<String, Object>> contacts = new ArrayList<>();
    private static final List<Map<String, Object>> phones = new ArrayList<>();
    private static final List<Map<String, Object>> emails = new ArrayList<>();
    /**
     * The application the provider was last registered for; add() compares it by identity with the
     * current one to detect a new test.
     */
    private static Application registeredFor;

    /** a contact with a mobile number and, unless null, an e-mail address; returns its id */
    public static synchronized long add(String name, String mobile, String email) {
        // The tables are cleared before the first row of a new test goes in, so ids restart at 1
        // and no rows from an earlier test remain.
        if (registeredFor != RuntimeEnvironment.getApplication()) {
            contacts.clear();
            phones.clear();
            emails.clear();
            Robolectric.setupContentProvider(PhoneContacts.class, ContactsContract.AUTHORITY);
            registeredFor = RuntimeEnvironment.getApplication();
        }
        // Rows are never removed within a test, so ids run 1, 2, 3 in the order of add(); the
        // third contact added gets id 3.
        long id = contacts.size() + 1;
        contacts.add(row(ContactsContract.Contacts._ID, id, ContactsContract.Contacts.DISPLAY_NAME, name));
        // The phone row also carries the display name, so a phone query can project the name
        // without joining the contacts table.
        Map<String, Object> phone = row(ContactsContract.CommonDataKinds.Phone.CONTACT_ID, id,
                ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME, name);
        phone.put(ContactsContract.CommonDataKinds.Phone.NUMBER, mobile);
        phone.put(ContactsContract.CommonDataKinds.Phone.TYPE, ContactsContract.CommonDataKinds.Phone.TYPE_MOBILE);
        phones.add(phone);
        // With a null e-mail no row is made, so an e-mail query on this contact's CONTACT_ID
        // returns an empty cursor.
        if (email != null) {
            Map<String, Object> mail = row(ContactsContract.CommonDataKinds.Email.CONTACT_ID, id,
                    ContactsContract.CommonDataKinds.Email.ADDRESS, email);
            mail.put(ContactsContract.CommonDataKinds.Email.TYPE, ContactsContract.CommonDataKinds.Email.TYPE_WORK);
            emails.add(mail);
        }
        return id;
    }

    private static Map<String, Object> row(String key1, Object value1, String key2, Object value2) {
        Map<String, Object> row = new HashMap<>();
        row.put(key1, value1);
        row.put(key2, value2);
        return row;
    }

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        // The URI is compared with equals, so any URI other than the two data URIs falls to the
        // contacts table; that includes a data URI with an id appended.
        List<Map<String, Object>> table = uri.equals(ContactsContract.CommonDataKinds.Phone.CONTENT_URI) ? phones
                : uri.equals(ContactsContract.CommonDataKinds.Email.CONTENT_URI) ? emails : contacts;
        // The projection must be non-null, because its length sizes every row below; rows come
        // back in the order they were added, whatever sortOrder says.
        MatrixCursor cursor = new MatrixCursor(projection);
        // This is the same monitor that the static synchronized add() takes, so a table cannot
        // change while it is being read.
        synchronized (PhoneContacts.class) {
            for (Map<String, Object> row : table) {
                if (matches(row, selection, selectionArgs)) {
                    Object[] values = new Object[projection.length];
                    for (int i = 0; i < projection.length; i++) {
                        // A projected column that the row does not hold gives null in the cursor.
                        values[i] = row.get(projection[i]);
                    }
                    cursor.addRow(values);
                }
            }
        }
        return cursor;
    }

    private static boolean matches(Map<String, Object> row, String selection, String[] args) {
        // Without a selection or arguments every row of the table matches.
        if (selection == null || args == null || args.length == 0) {
            return true;
        }
        // The pattern cuts off the "=?" or "like ?" tail, in any case for "like", so "display_name
        // LIKE ?" leaves "display_name"; only the first condition and args[0] are used.
        String[] parts = selection.trim().split("\\s*(=|(?i)like)\\s*\\?");
        Object value = row.get(parts[0].trim());
        // A column that the row lacks, or a selection the pattern could not cut, matches no row.
        if (value == null) {
            return false;
        }
        String wanted = args[0];
        // For like, every % is dropped and a substring test is made, so both "%139%" and "139%"
        // match "13900000001"; equality compares text, so a Long id matches the argument "1".
        return selection.toLowerCase().contains("like")
                ? value.toString().contains(wanted.replace("%", "")) : value.toString().equals(wanted);
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        // Rows come only from add(); inserting through a resolver fails.
        throw new UnsupportedOperationException();
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        // Nothing is removed, and zero rows are reported.
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        // Nothing is changed, and zero rows are reported.
        return 0;
    }
}
