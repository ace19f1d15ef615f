package com.telteno.mobile.sync.cast.chromecast;

import android.support.v7.media.MediaRouter;
import android.view.View;

import com.telteno.mobile.sync.cast.CastCallback;
import com.telteno.mobile.sync.util.AppLog;

import java.util.HashSet;
import java.util.Set;

/**
 * Counts the cast routes found by discovery and shows the cast button while there are any.
 */
final class RouteTracker extends MediaRouter.Callback {

    private final Set<MediaRouter.RouteInfo> routes = new HashSet<MediaRouter.RouteInfo>();

    private CastCallback callback;

    /**
     * Attaches the callback that gets the button visibility from now on.
     *
     * @return the visibility for the routes known now.
     */
    final int attach(CastCallback cb) {
        callback = cb;
        return getVisibility();
    }

    final int getRouteCount() {
        return routes.size();
    }

    private int getVisibility() {
        return routes.isEmpty() ? View.GONE : View.VISIBLE;
    }

    private void notifyVisibility() {
        if (callback != null) {
            callback.setButtonVisibility(getVisibility());
        }
    }

    @Override
    public final void onRouteAdded(MediaRouter router, MediaRouter.RouteInfo route) {
        AppLog.debug(ChromecastManager.TAG, "Route added: " + route.getName());
        routes.add(route);
        notifyVisibility();
    }

    @Override
    public final void onRouteRemoved(MediaRouter router, MediaRouter.RouteInfo route) {
        AppLog.debug(ChromecastManager.TAG, "Route removed: " + route.getName());
        routes.remove(route);
        notifyVisibility();
    }
}
