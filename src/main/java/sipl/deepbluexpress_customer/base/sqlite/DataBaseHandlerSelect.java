package sipl.deepbluexpress_customer.base.sqlite;

import android.content.Context;
import android.database.Cursor;

import sipl.deepbluexpress_customer.GetSet.ProfileGet;

public class DataBaseHandlerSelect extends DataBaseHandler {

    public DataBaseHandlerSelect(Context context) {
        super(context);
    }

    /**
     * The stored profile. A column never set reads as "", and so does every field when none is
     * stored: the login screen reads the name and email from it before any profile is stored.
     */
    public ProfileGet getDatailsInLocal() {
        Cursor cursor = getReadableDatabase().query(TABLE_PROFILE, null, null, null, null, null, null, "1");
        try {
            cursor.moveToFirst();
            ProfileGet profile = new ProfileGet();
            profile.setName(text(cursor, "Name"));
            profile.setEmail(text(cursor, "Email"));
            profile.setPhone(text(cursor, "Phone"));
            profile.setAddress(text(cursor, "Address"));
            profile.setImage(text(cursor, "Image"));
            profile.setIDPRoof(text(cursor, "IDProof"));
            profile.setRemarks(text(cursor, "Remarks"));
            return profile;
        } finally {
            cursor.close();
        }
    }

    private static String text(Cursor cursor, String column) {
        int index = cursor.getColumnIndex(column);
        return cursor.getCount() == 0 || cursor.isNull(index) ? "" : cursor.getString(index);
    }
}
