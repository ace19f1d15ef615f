/*
 * Called with the cloud item from each successful device update or upload.
 */
package com.telteno.mobile.backend.fsio.sync;

import com.telteno.mobile.backend.fsio.CloudItem;

public interface ItemListener {
    void onItemTimestamp(CloudItem item);
}
