/*
 * Adds the profile as a new row and returns its row ID, or -1 when SQLite rejects the insert;
 * nothing here removes an earlier row, so each call adds one more.
 */
package sipl.deepbluexpress_customer.base.sqlite;

import android.content.Context;

import sipl.deepbluexpress_customer.GetSet.ProfileGet;

public class DataBaseHandlerInsert extends DataBaseHandler {

    public DataBaseHandlerInsert(Context context) {
        super(context);
    }

    public long userInfomationsinsertInLocal(ProfileGet profile) {
        return getWritableDatabase().insert(TABLE_PROFILE, null, toValues(profile));
    }
}
