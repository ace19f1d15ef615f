/* Stand-in for the mediarouter-v7 MediaRouter (not served by any registry here). Discovery
 * finds the one route of the in-process receiver (standin.cast); selecting it connects.
 */
package android.support.v7.media;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

import standin.cast.CastReceiver;

public final class MediaRouter {
    public static final int CALLBACK_FLAG_PERFORM_ACTIVE_SCAN = 1;

    private static MediaRouter instance;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final List<Callback> callbacks = new ArrayList<Callback>();
    private final RouteInfo route = new RouteInfo(this, CastReceiver.ROUTE_NAME);

    public static synchronized MediaRouter getInstance(Context context) {
        if (instance == null) {
            instance = new MediaRouter();
        }
        return instance;
    }

    /** Listens for routes that match the selector; an active scan finds them. */
    public void addCallback(final MediaRouteSelector selector, final Callback callback, int flags) {
        callback.selector = selector;
        if (!callbacks.contains(callback)) {
            callbacks.add(callback);
        }
        if ((flags & CALLBACK_FLAG_PERFORM_ACTIVE_SCAN) != 0 && route.matchesSelector(selector)) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (callbacks.contains(callback)) {
                        callback.onRouteAdded(MediaRouter.this, route);
                    }
                }
            });
        }
    }

    public void removeCallback(Callback callback) {
        callbacks.remove(callback);
    }

    /** The routes found for a selector. */
    public List<RouteInfo> getRoutes(MediaRouteSelector selector) {
        // The library's getRoutes takes no selector and returns every known route, while this stub
        // filters the single receiver route by the selector.
        List<RouteInfo> routes = new ArrayList<RouteInfo>();
        if (route.matchesSelector(selector)) {
            routes.add(route);
        }
        return routes;
    }

    public void selectRoute(RouteInfo selected) {
        CastReceiver.get().connect();
        for (Callback callback : new ArrayList<Callback>(callbacks)) {
            callback.onRouteSelected(this, selected);
        }
    }

    public void unselectRoute(RouteInfo selected) {
        CastReceiver.get().disconnect();
        for (Callback callback : new ArrayList<Callback>(callbacks)) {
            callback.onRouteUnselected(this, selected);
        }
    }

    /** A destination media can be routed to. */
    public static final class RouteInfo {
        private final MediaRouter router;
        private final String name;

        RouteInfo(MediaRouter router, String name) {
            this.router = router;
            this.name = name;
        }

        public String getName() {
            return name;
        }

        public boolean isSelected() {
            // Reports the receiver's connection, not whether this route is the router's selected
            // route as in the library.
            return CastReceiver.get().isConnected();
        }

        public boolean matchesSelector(MediaRouteSelector selector) {
            // Any category with the receiver's prefix matches, whatever application id follows it,
            // while the library checks the route's control filters.
            for (String category : selector.categories) {
                if (category.startsWith(CastReceiver.CATEGORY_PREFIX)) {
                    return true;
                }
            }
            return false;
        }

        public void select() {
            router.selectRoute(this);
        }
    }

    /** Told of routes found, lost and chosen. */
    public abstract static class Callback {
        MediaRouteSelector selector;

        public void onRouteAdded(MediaRouter router, RouteInfo route) {
        }

        public void onRouteRemoved(MediaRouter router, RouteInfo route) {
        }

        public void onRouteChanged(MediaRouter router, RouteInfo route) {
        }

        public void onRouteSelected(MediaRouter router, RouteInfo route) {
        }

        public void onRouteUnselected(MediaRouter router, RouteInfo route) {
        }
    }
}
