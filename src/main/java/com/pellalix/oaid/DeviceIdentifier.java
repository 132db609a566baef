/*
 * Queries the OAID provider's URI and reads the first row's value column, turning a missing
 * cursor, an empty result or a null value into "".
 */
package com.pellalix.oaid;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

/**
 * Reads the OAID from the device's identifier content provider.
 */
public final class DeviceIdentifier {
    static final Uri OAID_URI = Uri.parse("content://com.vivo.vms.IdProvider/IdentifierId/OAID");

    /**
     * The OAID read now; "" when the device has none.
     */
    public static String getOAID(Context context) {
        try {
            return query(context);
        } catch (Exception e) {
            return "";
        }
    }

    /**
     * Can throw, as getColumnIndexOrThrow does when the row has no value column; getOAID maps any
     * exception to "", so its callers cannot tell failure from absence.
     */
    static String query(Context context) {
        String oaid = "";
        Cursor cursor = context.getContentResolver().query(OAID_URI, null, null, null, null);
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                String value = cursor.getString(cursor.getColumnIndexOrThrow("value"));
                oaid = value == null ? "" : value;
            }
            cursor.close();
        }
        return oaid;
    }
}
