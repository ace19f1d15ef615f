package com.telteno.mobile.sync.dialogs.cast;

import android.support.v7.app.MediaRouteDialogFactory;

/**
 * Dialog factory of the cast button: the route chooser and the cast controller.
 */
public class CastDialogFactory extends MediaRouteDialogFactory {
}
