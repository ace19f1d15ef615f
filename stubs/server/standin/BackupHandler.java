/*
 * Installs four routes on StandInServer for device backups. Each handler locks call.store, finds
 * the source map, changes or reads it, and saves after a write. Writes go through source, which
 * needs a writable account and finds the device by id, else by name, where the last device with
 * that name wins. It then creates or reuses the entry under the device's id. Reads and the delete
 * go through existing, which answers 404 with code 106 for an unknown id. backupTime is a UTC
 * timestamp in seconds.
 */
package standin;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

/**
 * Stand-in server part: the message and contacts backups of the account's devices (sources), kept
 * in the account's "sources" map by device id; GET fsio/sources reports their counts and the time of
 * the device's last backup of either (backupTime).
 * <ul>
 * <li>POST fsio/sources/messages {source,device,messages:[{address,body,date,type,read}]} →
 * {source:{id,messageCount}}: adds messages to the device's backup (device by id, else by name).</li>
 * <li>GET fsio/sources/messages?id=&amp;offset=&amp;limit= → {total,messages:[..]}, oldest first.</li>
 * <li>DELETE fsio/sources/messages?id= → {}: drops the device's message backup.</li>
 * <li>PUT fsio/sources/contacts {source,device,contacts:[{id,name,phones,emails}]} → {}: replaces the
 * device's contacts backup.</li>
 * </ul>
 */
final class BackupHandler {
    private BackupHandler() {
    }

    static void register() {
        StandInServer.route("POST", "fsio/sources/messages", call -> {
            final Map<String, Object> body = call.json();
            synchronized (call.store) {
                final Map<String, Object> source = source(call, body);
                Store.list(source, "messages").addAll(Store.list(body, "messages"));
                source.put("backupTime", now());
                call.store.save();
                return StandInServer.Reply.json(Json.object("source", Json.object("id", source.get("id"),
                        "messageCount", Store.list(source, "messages").size())));
            }
        });
        StandInServer.route("GET", "fsio/sources/messages", call -> {
            final String uid = call.uid();
            final int offset = Integer.parseInt(call.param("offset"));
            final int limit = Integer.parseInt(call.param("limit"));
            synchronized (call.store) {
                final Map<String, Object> source = existing(call.store, uid, call.param("id"));
                final List<Object> messages = Store.list(source, "messages");
                final List<Object> page = new ArrayList<Object>(
                        messages.subList(Math.min(offset, messages.size()), Math.min(offset + limit, messages.size())));
                return StandInServer.Reply.json(Json.object("total", messages.size(), "messages", page));
            }
        });
        StandInServer.route("DELETE", "fsio/sources/messages", call -> {
            final String uid = call.uid();
            synchronized (call.store) {
                FilesHandler.requireWritable(call.store, uid);
                final Map<String, Object> source = existing(call.store, uid, call.param("id"));
                source.remove("messages");
                call.store.save();
                return StandInServer.Reply.json(Json.object());
            }
        });
        StandInServer.route("PUT", "fsio/sources/contacts", call -> {
            final Map<String, Object> body = call.json();
            synchronized (call.store) {
                final Map<String, Object> source = source(call, body);
                source.put("contacts", Store.list(body, "contacts"));
                source.put("backupTime", now());
                call.store.save();
                return StandInServer.Reply.json(Json.object());
            }
        });
    }

    /**
     * The backup of the device the body names ("device" id, else "source" name), for writing.
     */
    @SuppressWarnings("unchecked")
    private static Map<String, Object> source(StandInServer.Call call, Map<String, Object> body) throws Exception {
        final String uid = call.uid();
        final String deviceId = (String) body.get("device");
        final String name = (String) body.get("source");
        FilesHandler.requireWritable(call.store, uid);
        final Map<String, Object> account = call.store.account(uid);
        final Map<String, Object> devices = Store.map(account, "devices");
        Map<String, Object> device = deviceId != null ? (Map<String, Object>) devices.get(deviceId) : null;
        if (device == null) {
            for (Object value : devices.values()) {
                if (name != null && name.equals(((Map<String, Object>) value).get("name"))) {
                    device = (Map<String, Object>) value;
                }
            }
        }
        if (device == null) {
            throw new StandInServer.Refusal(404, 106, "no such device: " + deviceId);
        }
        final Map<String, Object> source = Store.map(Store.map(account, "sources"), (String) device.get("id"));
        source.put("id", device.get("id"));
        return source;
    }

    @SuppressWarnings("unchecked")
    private static Map<String, Object> existing(Store store, String uid, String id) throws StandInServer.Refusal {
        final Map<String, Object> source = (Map<String, Object>) Store.map(store.account(uid), "sources").get(id);
        if (source == null) {
            throw new StandInServer.Refusal(404, 106, "no such source: " + id);
        }
        return source;
    }

    private static String now() {
        final SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'", Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        return format.format(new Date());
    }
}
