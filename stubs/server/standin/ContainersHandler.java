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
        StandInServer.route("POST", "fsio/collections", call -> {
            final String uid = call.uid();
            final String name = (String) call.json().get("name");
            synchronized (call.store) {
                FilesHandler.requireWritable(call.store, uid);
                final String id = "l" + call.store.nextId();
                final Map<String, Object> list = Json.object("id", id, "name", name, "path", "/me/lists/" + id,
                        "type", "list", "version", 1L, "items", new ArrayList<Object>());
                Store.map(call.store.account(uid), "collections").put(id, list);
                call.store.appendJournal(uid, "Create", "list", (String) list.get("path"), null, list);
                return StandInServer.Reply.json(Json.object("collection", Json.object("id", id, "name", name, "path",
                        list.get("path"))));
            }
        });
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
        StandInServer.route("POST", "fsio/collaborations", call -> {
            final String uid = call.uid();
            final String name = (String) call.json().get("name");
            synchronized (call.store) {
                FilesHandler.requireWritable(call.store, uid);
                final String id = "c" + call.store.nextId();
                final Map<String, Object> space = Json.object("id", id, "name", name, "path", "/collaborations/" + id,
                        "type", "collaboration", "version", 1L);
                Store.map(call.store.account(uid), "collaborations").put(id, space);
                call.store.appendJournal(uid, "Create", "collaboration", (String) space.get("path"), null, space);
                return StandInServer.Reply.json(Json.object("collaboration", Json.object("id", id, "name", name,
                        "path", space.get("path"))));
            }
        });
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

    private static StandInServer.Reply changeItems(StandInServer.Call call, boolean add) throws Exception {
        final String uid = call.uid();
        final Map<String, Object> body = call.json();
        synchronized (call.store) {
            FilesHandler.requireWritable(call.store, uid);
            final Object ref = body.get("id") != null ? body.get("id") : body.get("collection");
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
