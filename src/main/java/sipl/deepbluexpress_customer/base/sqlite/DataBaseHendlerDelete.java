/*
 * With no where clause, every row of Profile is removed; returns how many rows went.
 */
package sipl.deepbluexpress_customer.base.sqlite;

import android.content.Context;

public class DataBaseHendlerDelete extends DataBaseHandler {

    public DataBaseHendlerDelete(Context context) {
        super(context);
    }

    public int deleteProfile() {
        return getWritableDatabase().delete(TABLE_PROFILE, null, null);
    }
}
