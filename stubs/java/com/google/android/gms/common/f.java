/* Stand-in for the Google Play services availability check (obfuscated name "f"); the library is
 * not served by any registry here. Play services count as present (0); 1 missing, 2 update
 * required, 3 disabled.
 */
package com.google.android.gms.common;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;

public final class f {
    private f() {
    }

    public static int a(Context context) {
        return 0;
    }

    /** Whether the user can fix the error. */
    public static boolean b(int status) {
        return status == 1 || status == 2 || status == 3;
    }

    /** A dialog telling the user about the error. */
    public static Dialog a(int status, Activity activity) {
        return new AlertDialog.Builder(activity).setMessage("Google Play services error " + status).create();
    }
}
