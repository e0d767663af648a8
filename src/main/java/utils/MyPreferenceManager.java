/*
 * Keeps every received notification text in one preference string, joining entries with '|'.
 * addNotification reads the current value through getNotifications, appends the new text and
 * commits synchronously. clear removes every key in the file.
 */
package utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Stores pushed notification texts in the private preferences file "evvaza_gcm".
 */
public class MyPreferenceManager {
    private String TAG = MyPreferenceManager.class.getSimpleName();

    // Shared Preferences
    SharedPreferences pref;

    SharedPreferences.Editor editor;
    Context _context;

    // Shared pref mode
    int PRIVATE_MODE = 0;

    // Shared preferences file name
    private static final String PREF_NAME = "evvaza_gcm";

    private static final String KEY_NOTIFICATIONS_TEXT = "text";


    public MyPreferenceManager(Context context) {
        this._context = context;
        pref = _context.getSharedPreferences(PREF_NAME, PRIVATE_MODE);
        editor = pref.edit();
    }

    public void addNotification(String notification) {

        String oldNotifications = getNotifications();

        // null means nothing is stored yet, so the first entry is saved alone. Example: adding a
        // and then b stores "a|b".
        if (oldNotifications != null) {
            oldNotifications += "|" + notification;
        } else {
            oldNotifications = notification;
        }

        editor.putString(KEY_NOTIFICATIONS_TEXT, oldNotifications);
        editor.commit();
    }

    public String getNotifications() {
        return pref.getString(KEY_NOTIFICATIONS_TEXT, null);
    }

    public void clear() {
        editor.clear();
        editor.commit();
    }
}
