/* Stand-in for the mediarouter-v7 MediaRouteButton (not served by any registry here): a cast
 * button that opens its dialog factory's chooser or controller dialog when tapped.
 */
package android.support.v7.app;

import android.content.Context;
import android.support.v7.media.MediaRouteSelector;
import android.support.v7.media.MediaRouter;
import android.util.AttributeSet;
import android.view.View;

public class MediaRouteButton extends View implements View.OnClickListener {
    private MediaRouteSelector selector;
    private MediaRouteDialogFactory dialogFactory = new MediaRouteDialogFactory();

    public MediaRouteButton(Context context) {
        this(context, null);
    }

    public MediaRouteButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOnClickListener(this);
    }

    public void setRouteSelector(MediaRouteSelector routeSelector) {
        selector = routeSelector;
    }

    public void setDialogFactory(MediaRouteDialogFactory factory) {
        dialogFactory = factory;
    }

    /**
     * Shows a plain dialog directly; the library's button shows the factory's dialog fragment
     * through the activity's support fragment manager.
     */
    @Override
    public void onClick(View view) {
        if (selector == null) {
            return;
        }
        MediaRouter router = MediaRouter.getInstance(getContext());
        boolean connected = !router.getRoutes(selector).isEmpty() && router.getRoutes(selector).get(0).isSelected();
        if (connected) {
            dialogFactory.onCreateControllerDialog(getContext(), selector).show();
        } else {
            dialogFactory.onCreateChooserDialog(getContext(), selector).show();
        }
    }
}
