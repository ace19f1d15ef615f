/* Stand-in for the mediarouter-v7 MediaRouteDialogFactory (not served by any registry here):
 * makes the dialog the cast button opens, a route chooser while unconnected and a controller
 * with a disconnect button while connected.
 */
package android.support.v7.app;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.support.v7.media.MediaRouteSelector;
import android.support.v7.media.MediaRouter;

import java.util.List;

public class MediaRouteDialogFactory {

    /**
     * The library's factory has no such method: it makes chooser and controller dialog fragments
     * without arguments, while this stub builds plain AlertDialogs from the routes found now.
     */
    public Dialog onCreateChooserDialog(Context context, MediaRouteSelector selector) {
        final List<MediaRouter.RouteInfo> routes = MediaRouter.getInstance(context).getRoutes(selector);
        String[] names = new String[routes.size()];
        for (int i = 0; i < names.length; i++) {
            names[i] = routes.get(i).getName();
        }
        return new AlertDialog.Builder(context).setTitle("Cast to")
                .setItems(names, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        routes.get(which).select();
                    }
                }).create();
    }

    public Dialog onCreateControllerDialog(final Context context, final MediaRouteSelector selector) {
        return new AlertDialog.Builder(context).setTitle("Casting")
                .setPositiveButton("Stop casting", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        MediaRouter router = MediaRouter.getInstance(context);
                        router.unselectRoute(router.getRoutes(selector).get(0));
                    }
                }).create();
    }
}
