/* Stand-in for the mediarouter-v7 MediaRouteSelector (not served by any registry here): the
 * control categories a sender looks for.
 */
package android.support.v7.media;

import java.util.ArrayList;
import java.util.List;

public final class MediaRouteSelector {
    final List<String> categories;

    MediaRouteSelector(List<String> categories) {
        this.categories = categories;
    }

    public static final class Builder {
        private final List<String> categories = new ArrayList<String>();

        public Builder addControlCategory(String category) {
            categories.add(category);
            return this;
        }

        public MediaRouteSelector build() {
            return new MediaRouteSelector(new ArrayList<String>(categories));
        }
    }
}
