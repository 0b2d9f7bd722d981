package sipl.deepbluexpress_customer.base.sqlite;

import android.content.Context;

import sipl.deepbluexpress_customer.GetSet.ProfileGet;

public class DataBaseHandlerUpdate extends DataBaseHandler {

    public DataBaseHandlerUpdate(Context context) {
        super(context);
    }

    /**
     * The table holds one profile, so every row takes the new values.
     */
    public int updateProfile(ProfileGet profile) {
        return getWritableDatabase().update(TABLE_PROFILE, toValues(profile), null, null);
    }
}
