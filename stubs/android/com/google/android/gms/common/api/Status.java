// Stand-in for Google Play services' Status, as the SMS retriever puts it in its broadcast.
package com.google.android.gms.common.api;

import java.io.Serializable;

/**
 * Serializable here; the library's Status is Parcelable.
 */
public class Status implements Serializable {
    private final int statusCode;

    public Status(int statusCode) {
        this.statusCode = statusCode;
    }

    public int getStatusCode() {
        return statusCode;
    }
}
