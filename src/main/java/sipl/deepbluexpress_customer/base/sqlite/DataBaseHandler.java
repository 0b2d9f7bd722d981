/*
 * Opens the app's SQLite file and creates a single Profile table of seven text columns. The
 * insert, select, update and delete subclasses share the table name and toValues, so every write
 * maps a ProfileGet to the same column names.
 */
package sipl.deepbluexpress_customer.base.sqlite;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import sipl.deepbluexpress_customer.GetSet.ProfileGet;

/**
 * The device's database: one table holding the signed-in user's profile.
 */
public class DataBaseHandler extends SQLiteOpenHelper {
    static final String TABLE_PROFILE = "Profile";

    public DataBaseHandler(Context context) {
        // Version 1; raising it runs onUpgrade, which drops the table and with it the stored
        // profile.
        super(context, "DeepBlueCustomer.db", null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE " + TABLE_PROFILE + " (Name TEXT, Email TEXT, Phone TEXT, Address TEXT, Image TEXT, IDProof TEXT, Remarks TEXT)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_PROFILE);
        onCreate(db);
    }

    /**
     * Each getter fills its own column, with getIDPRoof going to IDProof. A null field is stored
     * as SQL NULL, which the select side reads back as "".
     */
    static ContentValues toValues(ProfileGet profile) {
        ContentValues values = new ContentValues();
        values.put("Name", profile.getName());
        values.put("Email", profile.getEmail());
        values.put("Phone", profile.getPhone());
        values.put("Address", profile.getAddress());
        values.put("Image", profile.getImage());
        values.put("IDProof", profile.getIDPRoof());
        values.put("Remarks", profile.getRemarks());
        return values;
    }
}
