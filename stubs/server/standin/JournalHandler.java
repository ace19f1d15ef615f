package standin;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in server part: journal pages and the notification long-poll, which wakes when the
 * journal grows.
 */
final class JournalHandler {
    static final int PAGE_SIZE = 100;

    private JournalHandler() {
    }

    static void register() {
        StandInServer.route("GET", "fsio/journal", call -> {
            final String uid = call.uid();
            final String scope = call.query.containsKey("scope") ? call.query.get("scope") : "/me";
            final long gt = call.query.containsKey("gt") ? Long.parseLong(call.query.get("gt")) : 0L;
            final long lt = call.query.containsKey("lt") ? Long.parseLong(call.query.get("lt")) : Long.MAX_VALUE;
            synchronized (call.store) {
                final List<Object> page = new ArrayList<Object>();
                long lastId = -1;
                long head = 0;
                int inScope = 0;
                for (Object value : Store.list(call.store.account(uid), "journal")) {
                    @SuppressWarnings("unchecked")
                    final Map<String, Object> entry = (Map<String, Object>) value;
                    if (!scope.equals(entry.get("scope"))) {
                        continue;
                    }
                    final long id = Store.number(entry, "id");
                    inScope++;
                    head = Math.max(head, id);
                    if (id > gt && id < lt && page.size() < PAGE_SIZE) {
                        final Map<String, Object> shown = new LinkedHashMap<String, Object>(entry);
                        @SuppressWarnings("unchecked")
                        final Map<String, Object> item = (Map<String, Object>) entry.get("item");
                        if (item != null) {
                            shown.put("item", FilesHandler.item(call, item));
                        }
                        page.add(shown);
                        lastId = id;
                    }
                }
                return StandInServer.Reply.json(Json.object("entries", page, "lastId", lastId, "maxId", head + 1,
                        "initialId", inScope, "syncToken", scope + ":" + head));
            }
        });
        StandInServer.route("POST", "ueb/poll", call -> {
            final String uid = call.uid();
            final Map<String, Object> body = call.json();
            final long keepAlive = Math.max(1L, Store.number(body, "keepAlive"));
            final long deadline = System.currentTimeMillis() + keepAlive * 1000L;
            final Store store = call.store;
            synchronized (store) {
                List<Object> changed = changedStates(store, uid, Store.list(body, "states"));
                while (changed.isEmpty() && System.currentTimeMillis() < deadline && StandInServer.isServing(store)) {
                    store.wait(Math.max(1L, deadline - System.currentTimeMillis()));
                    changed = changedStates(store, uid, Store.list(body, "states"));
                }
                return StandInServer.Reply.json(Json.object("notifications", changed));
            }
        });
    }

    /**
     * @return a notification for each of the owner's states that differs from the one the client
     *         sent.
     */
    private static List<Object> changedStates(Store store, String uid, List<Object> known) {
        final Map<String, Object> states = Store.map(store.account(uid), "states");
        final List<Object> changed = new ArrayList<Object>();
        for (Object value : known) {
            @SuppressWarnings("unchecked")
            final Map<String, Object> state = (Map<String, Object>) value;
            final Object objectType = state.get("objectType");
            final Object current = states.containsKey(objectType) ? states.get(objectType) : "0";
            if (!current.equals(state.get("stateId"))) {
                changed.add(Json.object("objectType", objectType, "stateId", current, "owner", state.get("owner")));
            }
        }
        return changed;
    }
}
