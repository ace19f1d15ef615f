package standin;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Stand-in server part: collections (/me/lists/<id>) and group spaces (/collaborations/<id>).
 */
final class ContainersHandler {

    private ContainersHandler() {
    }

    static void register() {
        StandInServer.route("POST", "fsio/collections", call -> create(call, "collection", "list", "/me/lists/"));
        StandInServer.route("POST", "fsio/collections/items/add", call -> changeItems(call, true));
        StandInServer.route("POST", "fsio/collections/items/remove", call -> changeItems(call, false));
        StandInServer.route("POST", "fsio/collections/delete", call -> {
            final String uid = call.uid();
            final List<Object> answers = new ArrayList<Object>();
            synchronized (call.store) {
                FilesHandler.requireWritable(call.store, uid);
                final Map<String, Object> collections = Store.map(call.store.account(uid), "collections");
                for (Object path : FilesHandler.paths(call.json())) {
                    if (collections.remove(Store.nameOf((String) path)) != null) {
                        call.store.appendJournal(uid, "Delete", "list", (String) path, null, null);
                        answers.add(FilesHandler.status(0, null));
                    } else {
                        answers.add(FilesHandler.status(106, "not found: " + path));
                    }
                }
            }
            return StandInServer.Reply.json(Json.object("items", answers));
        });
        StandInServer.route("POST", "fsio/collaborations",
                call -> create(call, "collaboration", "collaboration", "/collaborations/"));
        StandInServer.route("POST", "fsio/collaborations/copy", call -> {
            final String uid = call.uid();
            final Map<String, Object> body = call.json();
            final List<Object> answers = new ArrayList<Object>();
            synchronized (call.store) {
                FilesHandler.requireWritable(call.store, uid);
                final String id = Store.nameOf(String.valueOf(body.get("id")));
                if (!Store.map(call.store.account(uid), "collaborations").containsKey(id)) {
                    throw new StandInServer.Refusal(404, 106, "no such group space: " + id);
                }
                for (Object path : FilesHandler.paths(body)) {
                    final Map<String, Object> file = call.store.file(uid, (String) path);
                    final String target = "/collaborations/" + id + "/" + Store.nameOf((String) path);
                    if (file == null) {
                        answers.add(FilesHandler.status(106, "not found: " + path));
                    } else if (call.store.file(uid, target) != null) {
                        answers.add(FilesHandler.status(110, "already exists: " + target));
                    } else if (Boolean.TRUE.equals(((Map<?, ?>) Store.map(call.store.account(uid), "collaborations")
                            .get(id)).get("readOnly"))) {
                        answers.add(FilesHandler.status(125, "no permission: " + id));
                    } else {
                        final byte[] bytes = "folder".equals(file.get("type")) ? null : call.store.readContent(file);
                        final Map<String, Object> answer = FilesHandler.status(0, null);
                        answer.put("item", FilesHandler.item(call, call.store.putEntry(uid, target, bytes)));
                        answers.add(answer);
                    }
                }
            }
            return StandInServer.Reply.json(Json.object("items", answers));
        });
    }

    /**
     * Creates a collection (type list) or a group space, kept in the account's map of the kind's
     * plural, and answers {kind:{id,name,path}}.
     */
    private static StandInServer.Reply create(StandInServer.Call call, String kind, String type, String folder)
            throws Exception {
        final String uid = call.uid();
        final String name = (String) call.json().get("name");
        synchronized (call.store) {
            FilesHandler.requireWritable(call.store, uid);
            final String id = type.substring(0, 1) + call.store.nextId();
            final Map<String, Object> entry = Json.object("id", id, "name", name, "path", folder + id, "type", type,
                    "version", 1L);
            if ("list".equals(type)) {
                entry.put("items", new ArrayList<Object>());
            }
            Store.map(call.store.account(uid), kind + "s").put(id, entry);
            call.store.appendJournal(uid, "Create", type, folder + id, null, entry);
            return StandInServer.Reply.json(Json.object(kind, Json.object("id", id, "name", name, "path", folder + id)));
        }
    }

    private static StandInServer.Reply changeItems(StandInServer.Call call, boolean add) throws Exception {
        final String uid = call.uid();
        final Map<String, Object> body = call.json();
        synchronized (call.store) {
            FilesHandler.requireWritable(call.store, uid);
            final Object ref = body.get("id");
            @SuppressWarnings("unchecked")
            final Map<String, Object> list = (Map<String, Object>) Store.map(call.store.account(uid), "collections")
                    .get(Store.nameOf(String.valueOf(ref)));
            if (list == null) {
                throw new StandInServer.Refusal(404, 106, "no such collection: " + ref);
            }
            final List<Object> items = Store.list(list, "items");
            for (Object path : FilesHandler.paths(body)) {
                FilesHandler.existing(call.store, uid, (String) path);
                if (add && !items.contains(path)) {
                    items.add(path);
                } else if (!add) {
                    items.remove(path);
                }
            }
            list.put("version", Store.number(list, "version") + 1);
            call.store.appendJournal(uid, "Update", "list", (String) list.get("path"), null, list);
            return StandInServer.Reply.json(Json.object("collection", list));
        }
    }
}
