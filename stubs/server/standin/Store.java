/*
 * Keeps all back-end data as one nested tree of maps and lists, saved as JSON to state.json in the
 * given folder, with each file's bytes written to its own randomly named file under content/. Each
 * account holds its files keyed by path, its devices and a journal. putEntry, renameEntry,
 * deleteEntry and addDevice each end in appendJournal. appendJournal numbers the entry from the
 * account's journalHead, records that number under states by object type, saves the whole state
 * and calls notifyAll so threads waiting on the store wake. The constructor loads the state, or
 * starts an empty one, and fills in any missing top-level sections. The static map and list
 * helpers create a missing child the first time it is read.
 */
package standin;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * Stand-in server part: everything the stand-in back end keeps, in the folder it is given:
 * state.json (accounts, devices, files, collections, group spaces, stars, share links, message
 * sources, journals, sign-in tokens, tickets, tracked events, cloud configuration) and content/
 * (file bytes). Callers synchronize on the store; every change calls {@link #save()}, and
 * {@link #appendJournal} wakes the notification polls waiting on the store.
 */
public final class Store {
    private final File dir;
    private final File contentDir;
    private Map<String, Object> state;

    Store(File dir) throws IOException {
        this.dir = dir;
        this.contentDir = new File(dir, "content");
        contentDir.mkdirs();
        final File file = new File(dir, "state.json");
        state = file.exists() ? Json.parseObject(new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8))
                : new LinkedHashMap<String, Object>();
        for (String key : new String[] {"accounts", "tokens", "tickets", "cloudConfig"}) {
            if (!state.containsKey(key)) {
                state.put(key, new LinkedHashMap<String, Object>());
            }
        }
        if (!state.containsKey("tracking")) {
            state.put("tracking", new ArrayList<Object>());
        }
        if (!state.containsKey("readOnly")) {
            state.put("readOnly", Boolean.FALSE);
        }
    }

    public synchronized void save() {
        try {
            Files.write(new File(dir, "state.json").toPath(), Json.write(state).getBytes(StandardCharsets.UTF_8));
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    public synchronized long nextId() {
        final long id = state.containsKey("nextId") ? ((Number) state.get("nextId")).longValue() : 1L;
        state.put("nextId", id + 1);
        return id;
    }

    public static String newToken() {
        return UUID.randomUUID().toString().replace("-", "");
    }

    public Map<String, Object> map(String key) {
        return Store.map(state, key);
    }

    @SuppressWarnings("unchecked")
    public static Map<String, Object> map(Map<String, Object> owner, String key) {
        Object value = owner.get(key);
        if (value == null) {
            value = new LinkedHashMap<String, Object>();
            owner.put(key, value);
        }
        return (Map<String, Object>) value;
    }

    @SuppressWarnings("unchecked")
    public static List<Object> list(Map<String, Object> owner, String key) {
        Object value = owner.get(key);
        if (value == null) {
            value = new ArrayList<Object>();
            owner.put(key, value);
        }
        return (List<Object>) value;
    }

    public static long number(Map<String, Object> owner, String key) {
        final Object value = owner.get(key);
        return value != null ? ((Number) value).longValue() : 0L;
    }

    public synchronized List<Object> tracking() {
        return list(state, "tracking");
    }

    public synchronized boolean isReadOnly() {
        return Boolean.TRUE.equals(state.get("readOnly"));
    }

    public synchronized void setReadOnly(boolean readOnly) {
        state.put("readOnly", readOnly);
        save();
    }

    public synchronized Map<String, Object> account(String uid) {
        @SuppressWarnings("unchecked")
        final Map<String, Object> account = (Map<String, Object>) map("accounts").get(uid);
        return account;
    }

    public synchronized Map<String, Object> accountByName(String userName) {
        for (Object value : map("accounts").values()) {
            @SuppressWarnings("unchecked")
            final Map<String, Object> account = (Map<String, Object>) value;
            if (userName.equals(account.get("username"))) {
                return account;
            }
        }
        return null;
    }

    /**
     * @return the account's uid.
     */
    public synchronized String addAccount(String userName, String password, Long subscriptionEnd, long quota) {
        final String uid = "u" + nextId();
        final Map<String, Object> account = Json.object("uid", uid, "username", userName, "password", password,
                "quota", quota, "subscriptionEnd", subscriptionEnd);
        map("accounts").put(uid, account);
        save();
        return uid;
    }

    public synchronized Map<String, Object> files(String uid) {
        return map(account(uid), "files");
    }

    public synchronized Map<String, Object> file(String uid, String path) {
        @SuppressWarnings("unchecked")
        final Map<String, Object> file = (Map<String, Object>) files(uid).get(path);
        return file;
    }

    public synchronized long usedBytes(String uid) {
        long used = 0;
        for (Object value : files(uid).values()) {
            @SuppressWarnings("unchecked")
            final Map<String, Object> file = (Map<String, Object>) value;
            used += number(file, "size");
        }
        return used;
    }

    public byte[] readContent(Map<String, Object> file) throws IOException {
        final Object blob = file.get("content");
        return blob == null ? new byte[0] : Files.readAllBytes(new File(contentDir, (String) blob).toPath());
    }

    public String writeContent(byte[] bytes) throws IOException {
        final String blob = newToken();
        Files.write(new File(contentDir, blob).toPath(), bytes);
        return blob;
    }

    /**
     * Adds or replaces an entry below /me/files or /collaborations/<id>, creating missing parent
     * folders, and journals each change.
     *
     * @param bytes the content, or null for a folder.
     * @return the entry.
     */
    public synchronized Map<String, Object> putEntry(String uid, String path, byte[] bytes) throws IOException {
        createParents(uid, parentOf(path));
        Map<String, Object> file = file(uid, path);
        final boolean created = file == null;
        if (created) {
            file = Json.object("path", path, "id", "f" + nextId(), "name", nameOf(path), "version", 0L,
                    "starred", Boolean.FALSE);
            files(uid).put(path, file);
        }
        file.put("type", bytes == null ? "folder" : typeOf(nameOf(path)));
        file.put("size", bytes == null ? 0L : (long) bytes.length);
        file.put("modified", System.currentTimeMillis());
        file.put("version", number(file, "version") + 1);
        file.put("content", bytes == null ? null : writeContent(bytes));
        file.put("metadataVersion", bytes == null ? 0L : number(file, "metadataVersion") + 1);
        if (bytes != null) {
            MediaInfo.describe(file, bytes);
        }
        if (bytes != null && path.startsWith("/me/files/devices/")) {
            file.put("deviceId", deviceByFolder(uid, path.split("/")[4]).get("id"));
        }
        appendJournal(uid, created ? "Create" : "Update", (String) file.get("type"), path, null, file);
        return file;
    }

    private void createParents(String uid, String folder) throws IOException {
        if (folder == null || folder.equals("/me/files") || folder.equals("/me") || folder.isEmpty()
                || folder.equals("/me/files/devices") || folder.matches("/collaborations/[^/]+")
                || file(uid, folder) != null) {
            return;
        }
        if (folder.matches("/me/files/devices/[^/]+")) {
            deviceByFolder(uid, nameOf(folder));
        }
        putEntry(uid, folder, null);
    }

    /**
     * @return the device whose files lie in the folder, registered (and journalled) when new.
     */
    public synchronized Map<String, Object> deviceByFolder(String uid, String folder) {
        final Map<String, Object> devices = map(account(uid), "devices");
        for (Object value : devices.values()) {
            @SuppressWarnings("unchecked")
            final Map<String, Object> device = (Map<String, Object>) value;
            if (folder.equals(device.get("folder"))) {
                return device;
            }
        }
        return addDevice(uid, folder);
    }

    public synchronized Map<String, Object> addDevice(String uid, String name) {
        final String id = "d" + nextId();
        final Map<String, Object> device = Json.object("id", id, "name", name, "folder", name,
                "path", "/me/devices/" + id, "version", 1L);
        map(account(uid), "devices").put(id, device);
        appendJournal(uid, "Create", "device", "/me/devices/" + id, null, deviceItem(device));
        return device;
    }

    static Map<String, Object> deviceItem(Map<String, Object> device) {
        return Json.object("path", "/me/files/devices/" + device.get("folder"), "id", device.get("id"), "name",
                device.get("name"), "type", "device", "version", device.get("version"));
    }

    /**
     * Removes an entry and everything below it, journalling one delete.
     */
    public synchronized boolean deleteEntry(String uid, String path) {
        final Map<String, Object> file = file(uid, path);
        if (file == null) {
            return false;
        }
        files(uid).keySet().removeIf(key -> key.equals(path) || key.startsWith(path + "/"));
        appendJournal(uid, "Delete", (String) file.get("type"), path, null, null);
        return true;
    }

    /**
     * Moves an entry and everything below it to a new path, journalling one rename.
     */
    public synchronized boolean renameEntry(String uid, String path, String newPath) {
        final Map<String, Object> file = file(uid, path);
        if (file == null || file(uid, newPath) != null) {
            return false;
        }
        final Map<String, Object> files = files(uid);
        for (String key : new ArrayList<String>(files.keySet())) {
            if (key.equals(path) || key.startsWith(path + "/")) {
                @SuppressWarnings("unchecked")
                final Map<String, Object> moved = (Map<String, Object>) files.remove(key);
                final String target = newPath + key.substring(path.length());
                moved.put("path", target);
                moved.put("name", nameOf(target));
                files.put(target, moved);
            }
        }
        file.put("version", number(file, "version") + 1);
        appendJournal(uid, "Rename", (String) file.get("type"), path, newPath, file);
        return true;
    }

    /**
     * Appends a change to the journal of the scope the path lies in and wakes waiting polls.
     */
    public synchronized Map<String, Object> appendJournal(String uid, String operation, String type, String path,
            String newPath, Map<String, Object> item) {
        final Map<String, Object> account = account(uid);
        final long id = number(account, "journalHead") + 1;
        account.put("journalHead", id);
        final Map<String, Object> entry = Json.object("id", id, "operation", operation, "type", type, "path", path,
                "newPath", newPath, "version", item != null ? item.get("version") : 0L, "key", path,
                "scope", scopeOf(path), "item", item != null ? new LinkedHashMap<String, Object>(item) : null);
        if ("collaboration".equals(type) && item != null) {
            entry.put("collaboration", Json.object("id", item.get("id"), "name", item.get("name")));
        }
        list(account, "journal").add(entry);
        map(account, "states").put(objectTypeOf(type), String.valueOf(id));
        save();
        notifyAll();
        return entry;
    }

    static String scopeOf(String path) {
        if (path != null && path.startsWith("/collaborations/")) {
            final int end = path.indexOf('/', "/collaborations/".length());
            if (end > 0) {
                return path.substring(0, end);
            }
        }
        return "/me";
    }

    static String objectTypeOf(String type) {
        if ("device".equals(type)) {
            return "fsio:device";
        }
        if ("list".equals(type)) {
            return "fsio:list";
        }
        if ("collaboration".equals(type)) {
            return "fsio:collab";
        }
        if ("participant".equals(type)) {
            return "fsio:collab.participant";
        }
        return "fsio:file";
    }

    static String parentOf(String path) {
        final int slash = path.lastIndexOf('/');
        return slash > 0 ? path.substring(0, slash) : null;
    }

    static String nameOf(String path) {
        return path.substring(path.lastIndexOf('/') + 1);
    }

    static String typeOf(String name) {
        final String lower = name.toLowerCase();
        if (lower.matches(".*\\.(jpg|jpeg|png|gif|bmp|webp)")) {
            return "image";
        }
        if (lower.matches(".*\\.(mp4|3gp|mkv|webm|mov|avi)")) {
            return "video";
        }
        if (lower.matches(".*\\.(mp3|m4a|aac|ogg|wav|flac)")) {
            return "audio";
        }
        if (lower.matches(".*\\.(pdf|doc|docx|txt|xls|xlsx|ppt|pptx|odt)")) {
            return "document";
        }
        return "document";
    }
}
