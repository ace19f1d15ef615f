package standin;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in server part: files and folders with their content, stars, deletes, share links, the
 * stream-address batch, the account, devices and sources, server time, sync check and cloud
 * configuration.
 */
final class FilesHandler {

    private FilesHandler() {
    }

    static void register() {
        StandInServer.route("GET", "fsio/content", call -> {
            final String uid = call.uid();
            final byte[] content;
            synchronized (call.store) {
                content = call.store.readContent(existing(call.store, uid, call.param("path")));
            }
            final String rendition = call.query.get("rendition");
            if (rendition == null) {
                return new StandInServer.Reply(200, "application/octet-stream", content);
            }
            final byte[] scaled = MediaInfo.rendition(content, rendition,
                    call.query.containsKey("size") ? Integer.parseInt(call.query.get("size")) : 0);
            if (scaled == null) {
                throw new StandInServer.Refusal(404, 106, "no " + rendition + " of " + call.query.get("path"));
            }
            return new StandInServer.Reply(200, "image/jpeg", scaled);
        });
        StandInServer.route("PUT", "fsio/content", call -> {
            final String uid = call.uid();
            final String path = call.param("path");
            synchronized (call.store) {
                requireWritable(call.store, uid);
                final Map<String, Object> old = call.store.file(uid, path);
                final long size = call.store.usedBytes(uid) - (old != null ? Store.number(old, "size") : 0L)
                        + call.body.length;
                if (size > Store.number(call.store.account(uid), "quota")) {
                    throw new StandInServer.Refusal(413, 105, "quota exceeded");
                }
                return StandInServer.Reply.json(Json.object("item", item(call, call.store.putEntry(uid, path, call.body)),
                        "time", System.currentTimeMillis(), "subscriptionEnd", call.store.account(uid).get("subscriptionEnd")));
            }
        });
        StandInServer.route("GET", "fsio/items", call -> {
            final String uid = call.uid();
            final String path = call.param("path");
            synchronized (call.store) {
                final List<Object> children = new ArrayList<Object>();
                for (Object value : call.store.files(uid).values()) {
                    @SuppressWarnings("unchecked")
                    final Map<String, Object> file = (Map<String, Object>) value;
                    if (path.equals(Store.parentOf((String) file.get("path")))) {
                        children.add(item(call, file));
                    }
                }
                final Map<String, Object> folder = call.store.file(uid, path);
                return StandInServer.Reply.json(Json.object("item", folder != null ? item(call, folder) : null,
                        "children", children));
            }
        });
        StandInServer.route("POST", "fsio/folders", call -> {
            final String uid = call.uid();
            final String path = (String) call.json().get("path");
            synchronized (call.store) {
                requireWritable(call.store, uid);
                if (path == null || !path.startsWith("/")) {
                    throw new StandInServer.Refusal(400, 100, "not an absolute path");
                }
                if (call.store.file(uid, path) != null) {
                    throw new StandInServer.Refusal(409, 110, "already exists: " + path);
                }
                return StandInServer.Reply.json(Json.object("item", item(call, call.store.putEntry(uid, path, null))));
            }
        });
        StandInServer.route("POST", "fsio/items/delete", call -> {
            final String uid = call.uid();
            final List<Object> answers = new ArrayList<Object>();
            synchronized (call.store) {
                requireWritable(call.store, uid);
                for (Object path : paths(call.json())) {
                    answers.add(call.store.deleteEntry(uid, (String) path) ? status(0, null)
                            : status(106, "not found: " + path));
                }
            }
            return StandInServer.Reply.json(Json.object("items", answers));
        });
        StandInServer.route("POST", "fsio/rename", call -> {
            final String uid = call.uid();
            final Map<String, Object> body = call.json();
            synchronized (call.store) {
                requireWritable(call.store, uid);
                final String path = (String) body.get("path");
                existing(call.store, uid, path);
                if (!call.store.renameEntry(uid, path, (String) body.get("newPath"))) {
                    throw new StandInServer.Refusal(409, 110, "already exists: " + body.get("newPath"));
                }
                return StandInServer.Reply.json(Json.object("item", item(call, call.store.file(uid,
                        (String) body.get("newPath")))));
            }
        });
        StandInServer.route("POST", "fsio/stars", call -> {
            final String uid = call.uid();
            synchronized (call.store) {
                requireWritable(call.store, uid);
                for (Object value : Store.list(call.json(), "items")) {
                    @SuppressWarnings("unchecked")
                    final Map<String, Object> change = (Map<String, Object>) value;
                    final Map<String, Object> file = existing(call.store, uid, (String) change.get("path"));
                    file.put("starred", Boolean.TRUE.equals(change.get("starred")));
                    file.put("version", Store.number(file, "version") + 1);
                    call.store.appendJournal(uid, "Update", (String) file.get("type"), (String) file.get("path"), null,
                            file);
                }
            }
            return StandInServer.Reply.json(Json.object());
        });
        StandInServer.route("POST", "fsio/share", call -> {
            final String uid = call.uid();
            final String id = Store.newToken();
            synchronized (call.store) {
                final List<Object> paths = paths(call.json());
                for (Object path : paths) {
                    existing(call.store, uid, (String) path);
                }
                for (Object path : paths) {
                    final Map<String, Object> file = call.store.file(uid, (String) path);
                    if (!Boolean.TRUE.equals(file.get("shared"))) {
                        file.put("shared", Boolean.TRUE);
                        file.put("version", Store.number(file, "version") + 1);
                        call.store.appendJournal(uid, "Update", (String) file.get("type"), (String) path, null, file);
                    }
                }
                Store.map(call.store.account(uid), "shares").put(id, paths);
                call.store.map("shareOwners").put(id, uid);
                call.store.save();
            }
            return StandInServer.Reply.json(Json.object("link", call.baseUrl() + "share/" + id));
        });
        StandInServer.route("GET", "share/", call -> {
            final String id = call.path.substring("/share/".length());
            synchronized (call.store) {
                final String uid = (String) call.store.map("shareOwners").get(id);
                if (uid == null) {
                    throw new StandInServer.Refusal(404, 106, "no such link");
                }
                final List<Object> items = new ArrayList<Object>();
                for (Object path : (List<?>) Store.map(call.store.account(uid), "shares").get(id)) {
                    final Map<String, Object> file = call.store.file(uid, (String) path);
                    if (file != null) {
                        items.add(item(call, file));
                    }
                }
                return StandInServer.Reply.json(Json.object("items", items));
            }
        });
        StandInServer.route("POST", "fsio/batch", call -> {
            final String uid = call.uid();
            final List<Object> results = new ArrayList<Object>();
            synchronized (call.store) {
                for (Object value : Store.list(call.json(), "operations")) {
                    @SuppressWarnings("unchecked")
                    final Map<String, Object> operation = (Map<String, Object>) value;
                    final Map<String, Object> file = "mediaUrl".equals(operation.get("type"))
                            ? byId(call.store, uid, String.valueOf(operation.get("id"))) : null;
                    if (file == null) {
                        results.add(Json.object("status", Json.object("code", 106, "message", "not found")));
                    } else if (file.get("streamNotReady") instanceof Number && ((Number) file.get("streamNotReady")).intValue() > 0) {
                        file.put("streamNotReady", ((Number) file.get("streamNotReady")).intValue() - 1);
                        results.add(Json.object("status", Json.object("code", 169, "message", "not ready")));
                    } else {
                        final Map<String, Object> result = item(call, file);
                        final String stream = result.get("contentUrl") + "&authorization=FsioToken:" + call.ticket();
                        result.put("streams", "video".equals(Store.typeOf(String.valueOf(result.get("name"))))
                                ? java.util.Arrays.asList(
                                        Json.object("format", "progressive", "url", stream + "&size=small", "width", 320, "height", 240),
                                        Json.object("format", "progressive", "url", stream + "&size=large", "width", 1920, "height", 1080))
                                : java.util.Collections.singletonList(Json.object("format", "progressive", "url", stream,
                                        "bitrate", 128)));
                        results.add(Json.object("status", Json.object("code", 0, "message", null), "result", result));
                    }
                }
            }
            return StandInServer.Reply.json(Json.object("results", results));
        });
        StandInServer.route("GET", "fsio/account", call -> {
            final String uid = call.uid();
            synchronized (call.store) {
                final Map<String, Object> account = call.store.account(uid);
                return StandInServer.Reply.json(Json.object("uid", uid, "name", account.get("username"), "quota",
                        account.get("quota"), "used", call.store.usedBytes(uid), "subscriptionEnd",
                        account.get("subscriptionEnd"), "time", System.currentTimeMillis()));
            }
        });
        StandInServer.route("GET", "fsio/time", call -> StandInServer.Reply.json(Json.object("time",
                System.currentTimeMillis())));
        StandInServer.route("GET", "fsio/synccheck", call -> {
            call.uid();
            return StandInServer.Reply.json(Json.object("writable", !call.store.isReadOnly()));
        });
        StandInServer.route("GET", "fsio/cloudconfig", call -> {
            synchronized (call.store) {
                return StandInServer.Reply.json(Json.object("operators", call.store.map("cloudConfig")));
            }
        });
        StandInServer.route("POST", "fsio/token/derived", call -> {
            final String uid = call.uid();
            final String token = Store.newToken();
            synchronized (call.store) {
                call.store.map("tickets").put(token, uid);
                call.store.save();
            }
            return StandInServer.Reply.json(Json.object("token", token));
        });
        StandInServer.route("POST", "fsio/devices", call -> {
            final String uid = call.uid();
            final String name = (String) call.json().get("name");
            synchronized (call.store) {
                final Map<String, Object> device = call.store.addDevice(uid, name);
                call.store.putEntry(uid, "/me/files/devices/" + device.get("folder"), null);
                return StandInServer.Reply.json(Json.object("device", Json.object("id", device.get("id"), "name",
                        name, "folder", device.get("folder"))));
            }
        });
        StandInServer.route("PUT", "fsio/devices", call -> {
            final String uid = call.uid();
            final String id = call.param("id");
            final Map<String, Object> body = call.json();
            synchronized (call.store) {
                final Map<String, Object> account = call.store.account(uid);
                @SuppressWarnings("unchecked")
                final Map<String, Object> device = (Map<String, Object>) Store.map(account, "devices").get(id);
                if (device == null) {
                    throw new StandInServer.Refusal(404, 106, "no such device: " + id);
                }
                device.put("appVersion", body.get("appVersion"));
                if (body.get("name") != null) {
                    device.put("name", body.get("name"));
                    device.put("version", Store.number(device, "version") + 1);
                    call.store.appendJournal(uid, "Update", "device", "/me/devices/" + id, null,
                            Store.deviceItem(device));
                }
                call.store.save();
                return StandInServer.Reply.json(Json.object("device", device, "time", System.currentTimeMillis(),
                        "subscriptionEnd", account.get("subscriptionEnd")));
            }
        });
        StandInServer.route("GET", "fsio/sources", call -> {
            final String uid = call.uid();
            synchronized (call.store) {
                final Map<String, Object> account = call.store.account(uid);
                final List<Object> sources = new ArrayList<Object>();
                for (Object value : Store.map(account, "devices").values()) {
                    @SuppressWarnings("unchecked")
                    final Map<String, Object> device = (Map<String, Object>) value;
                    @SuppressWarnings("unchecked")
                    final Map<String, Object> source = (Map<String, Object>) Store.map(account, "sources")
                            .get(device.get("id"));
                    sources.add(Json.object("id", device.get("id"), "name", device.get("name"), "folder",
                            "/me/files/devices/" + device.get("folder"), "rootId", device.get("id"), "type", "device",
                            "enabled", Boolean.TRUE, "synced", Boolean.TRUE,
                            "messageCount", source != null ? Store.list(source, "messages").size() : 0,
                            "contactCount", source != null ? Store.list(source, "contacts").size() : 0,
                            "backupTime", source != null ? source.get("backupTime") : null));
                }
                return StandInServer.Reply.json(Json.object("sources", sources));
            }
        });
    }

    /**
     * Writes need write access and a running subscription.
     */
    static void requireWritable(Store store, String uid) throws StandInServer.Refusal {
        if (store.isReadOnly()) {
            throw new StandInServer.Refusal(503, 107, "read-only");
        }
        final Object end = store.account(uid).get("subscriptionEnd");
        if (end == null || ((Number) end).longValue() <= System.currentTimeMillis()) {
            throw new StandInServer.Refusal(403, 104, "subscription ended");
        }
    }

    static Map<String, Object> existing(Store store, String uid, String path) throws StandInServer.Refusal {
        final Map<String, Object> file = path != null ? store.file(uid, path) : null;
        if (file == null) {
            throw new StandInServer.Refusal(404, 106, "not found: " + path);
        }
        return file;
    }

    static Map<String, Object> byId(Store store, String uid, String id) {
        for (Object value : store.files(uid).values()) {
            @SuppressWarnings("unchecked")
            final Map<String, Object> file = (Map<String, Object>) value;
            if (id.equals(file.get("id"))) {
                return file;
            }
        }
        return null;
    }

    static List<Object> paths(Map<String, Object> body) {
        return Store.list(body, "paths");
    }

    static Map<String, Object> status(int code, String message) {
        return Json.object("status", Json.object("code", code, "success", code == 0, "message", message));
    }

    /**
     * @return the entry as the protocol shows it.
     */
    static Map<String, Object> item(StandInServer.Call call, Map<String, Object> file) {
        final Map<String, Object> item = new LinkedHashMap<String, Object>(file);
        item.remove("content");
        item.put("key", file.get("path"));
        if (file.get("content") != null) {
            try {
                item.put("contentUrl", call.baseUrl() + "fsio/content?path="
                        + URLEncoder.encode((String) file.get("path"), "UTF-8"));
            } catch (UnsupportedEncodingException e) {
                throw new IllegalStateException(e);
            }
        }
        return item;
    }
}
