package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;

/**
 * Stand-in for the app's cloud back end (file service, sign-in service, notification service,
 * purchase verification and tracking), on plain JDK com.sun.net.httpserver, listening on
 * 127.0.0.1:{@value #PORT}, the address the app's HOST_* strings name. Data lives in the folder
 * it is given (see {@link Store}).
 *
 * <p>Run on its own: {@code java -cp target/test-classes standin.StandInServer <dataDir>}.
 * Tests: {@link #start(File)}, {@link #stop()}, {@link #addAccount}, {@link #addFile},
 * {@link #trackedEvents()}.
 *
 * <h2>Protocol</h2>
 * Every host (HOST_FSIO_CONTENT/DATA/TICKET/NOTIFICATION, HOST_ONE_ID, TRACKING_SERVER) is this
 * server; paths carry the service prefix. Bodies are JSON. Calls under fsio/ and ueb/ need
 * {@code Authorization: FsioToken <ticket>} (or the query {@code authorization=FsioToken:<ticket>}).
 * A refusal answers a 4xx/5xx status with {@code {"error":{"code":n,"message":s}}}; codes: 100 bad
 * request, 101 failed, 102 not signed in, 103 bad credentials, 104 subscription ended (writes),
 * 105 quota exceeded, 106 not found, 107 read-only (maintenance), 110 already exists, 125 no
 * permission, 130 purchase not verified, 169 not ready.
 * <ul>
 * <li>POST oneid/signin {username,password} → {uid,token}. GET oneid/idps → {idps:[{name,uri}]}.
 * GET oneid/authorize → sign-in page; its form POSTs to oneid/authorize and is redirected to
 * oneid/callback?token=..&user=.. or ?error=access_denied&error_code=BT40040&error_description=..</li>
 * <li>POST fsio/ticket {token} → {uid,ticket}.</li>
 * <li>Items are {path,id,key,type(folder|image|video|audio|document|device|list|collaboration),
 * name,size,modified,version,starred,shared,deviceId,contentUrl,metadataVersion,metadata,renditions}.
 * Paths: /me/files/devices/<folder>/.., devices /me/devices/<id>, collections /me/lists/<id>, group
 * spaces /collaborations/<id>. A file's deviceId names the device whose folder holds it; shared is
 * set once a share link names it. Storing content computes (see {@link MediaInfo}) metadata
 * {resolution|coverArtSize:"WxH",title,artist,album}, renditions ["thumbnail","preview"] when the
 * file is or holds a picture, and counts metadataVersion up.</li>
 * <li>GET|PUT fsio/content?path=P → bytes / {item,time,subscriptionEnd}. GET fsio/content?path=P&rendition=thumbnail|preview
 * [&size=N] → a JPEG no larger than the picture, longest side N (default 256 / 1280); 404 when none.
 * GET fsio/items?path=P → {item,children:[..]}. POST fsio/folders {path} → {item}.
 * POST fsio/items/delete {paths} → {items:[{status,item}]}. POST fsio/rename {path,newPath} → {item}.
 * POST fsio/stars {items:[{path,starred}]}.
 * POST fsio/share {paths} → {link}, marking the items shared; GET share/<id> → the shared items.</li>
 * <li>POST fsio/batch {operations:[{type:"mediaUrl",id}]} → {results:[{status:{code,message},
 * result:{item..,streams:[{format:"progressive",url,width,height}|{format,url,bitrate}]}}]}
 * (a video has a 320x240 and a 1920x1080 variant); status 169 while the file's
 * "streamNotReady" count (setStreamNotReady) lasts.</li>
 * <li>POST fsio/collections {name} → {collection:{id,name,path}}; POST fsio/collections/items/add
 * and POST fsio/collections/items/remove {id (or path),paths};
 * POST fsio/collections/delete {paths}. POST fsio/collaborations {name} →
 * {collaboration:{id,name,path}}; POST fsio/collaborations/copy {id,paths} → {items:[{status,item}]}.</li>
 * <li>GET fsio/account → {uid,name,quota,used,subscriptionEnd,time}. GET fsio/time → {time}.
 * GET fsio/synccheck → {writable}. GET fsio/cloudconfig?operator= → {operators:{..}}.
 * POST fsio/token/derived → {token}.</li>
 * <li>POST fsio/devices {name} → {device:{id,name,folder}}; PUT fsio/devices?id= {appVersion,name}
 * → {device,time,subscriptionEnd}; GET fsio/sources → {sources:[{id,name,folder,rootId,type,
 * enabled,synced,messageCount,contactCount,backupTime}]}. A file stored below a device folder that no
 * device has yet registers one; registering a device creates its folder.</li>
 * <li>GET fsio/journal?scope=/me|/collaborations/<id>&gt=&lt= → {entries:[{id,operation,type,path,
 * newPath,version,key,collaboration,item}],lastId,maxId,initialId,syncToken}. Every write appends.</li>
 * <li>POST ueb/poll {deviceId,keepAlive,states:[{objectType,stateId,owner}]} → {notifications:[..]}
 * at once when a state differs, else when the journal grows, else empty after keepAlive seconds.</li>
 * <li>POST iaps/verify → always 403 (130). GET iaps/products → {products:[..]}.</li>
 * <li>POST track (any JSON) → kept; GET track → {events:[..]}.</li>
 * </ul>
 */
public final class StandInServer {
    public static final int PORT = 48480;
    private static final String STOPPER = "standin.StandInServer.stop";

    /**
     * A refusal: answered as {"error":{"code","message"}} with the status.
     */
    public static final class Refusal extends Exception {
        final int status;
        final int code;

        public Refusal(int status, int code, String message) {
            super(message);
            this.status = status;
            this.code = code;
        }
    }

    public interface Handler {
        Reply handle(Call call) throws Exception;
    }

    public static final class Reply {
        final int status;
        final String contentType;
        final byte[] body;
        final Map<String, String> headers = new HashMap<String, String>();

        public Reply(int status, String contentType, byte[] body) {
            this.status = status;
            this.contentType = contentType;
            this.body = body;
        }

        public static Reply json(Object value) {
            return new Reply(200, "application/json", Json.write(value).getBytes(StandardCharsets.UTF_8));
        }

        public static Reply redirect(String location) {
            final Reply reply = new Reply(302, "text/plain", new byte[0]);
            reply.headers.put("Location", location);
            return reply;
        }
    }

    public static final class Call {
        public final String method;
        public final String path;
        public final Map<String, String> query;
        public final byte[] body;
        public final Store store;
        private final HttpExchange exchange;

        Call(HttpExchange exchange, Store store, byte[] body) {
            this.exchange = exchange;
            this.method = exchange.getRequestMethod();
            this.path = exchange.getRequestURI().getPath();
            this.query = parseQuery(exchange.getRequestURI().getRawQuery());
            this.body = body;
            this.store = store;
        }

        public Map<String, Object> json() {
            return Json.parseObject(new String(body, StandardCharsets.UTF_8));
        }

        public String header(String name) {
            return exchange.getRequestHeaders().getFirst(name);
        }

        public String param(String name) throws Refusal {
            final String value = query.get(name);
            if (value == null) {
                throw new Refusal(400, 100, "missing " + name);
            }
            return value;
        }

        /**
         * @return the uid of the ticket the call carries.
         */
        public String uid() throws Refusal {
            final String ticket = ticket();
            synchronized (store) {
                final Object uid = ticket != null ? store.map("tickets").get(ticket) : null;
                if (uid != null && store.account((String) uid) != null) {
                    return (String) uid;
                }
            }
            throw new Refusal(401, 102, "not signed in");
        }

        /**
         * @return the ticket the call carries, or null.
         */
        public String ticket() {
            String authorization = header("Authorization");
            if (authorization == null) {
                authorization = query.get("authorization");
            }
            final String prefix = "FsioToken";
            if (authorization != null && authorization.startsWith(prefix) && authorization.length() > prefix.length()) {
                return authorization.substring(prefix.length() + 1).trim();
            }
            return null;
        }

        public String baseUrl() {
            return "http://127.0.0.1:" + exchange.getLocalAddress().getPort() + "/";
        }
    }

    private static volatile HttpServer server;
    private static volatile Store store;
    private static File dataDir;
    private static final Map<String, Handler> routes = new LinkedHashMap<String, Handler>();

    private StandInServer() {
    }

    public static void route(String method, String path, Handler handler) {
        routes.put(method + " /" + path, handler);
    }

    private static void registerAreas() {
        routes.clear();
        SignInHandler.register();
        FilesHandler.register();
        ContainersHandler.register();
        JournalHandler.register();
        BackupHandler.register();
    }

    /**
     * Starts the server on {@value #PORT} with its data in the given folder; a running server with
     * another folder is stopped first.
     *
     * @return the port.
     */
    public static synchronized int start(File dir) throws IOException {
        if (server != null && dir.equals(dataDir)) {
            return PORT;
        }
        stop();
        // A copy of this class in another class loader of the same JVM (a test sandbox) may hold
        // the port; the latest start takes it over.
        final Object other = System.getProperties().get(STOPPER);
        if (other instanceof Runnable) {
            ((Runnable) other).run();
        }
        dir.mkdirs();
        store = new Store(dir);
        dataDir = dir;
        registerAreas();
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), PORT), 50);
        server.setExecutor(Executors.newCachedThreadPool(runnable -> {
            final Thread thread = new Thread(runnable, "StandInServer");
            thread.setDaemon(true);
            return thread;
        }));
        server.createContext("/", StandInServer::serve);
        server.start();
        final Runnable stopper = StandInServer::stop;
        System.getProperties().put(STOPPER, stopper);
        return PORT;
    }

    public static synchronized void stop() {
        if (server != null) {
            System.getProperties().remove(STOPPER);
            server.stop(0);
            server = null;
            synchronized (store) {
                store.notifyAll();
            }
            dataDir = null;
        }
    }

    public static Store store() {
        return store;
    }

    static boolean isServing(Store data) {
        return server != null && store == data;
    }

    /**
     * @param subscriptionEnd the end of the subscription in ms, or null for none.
     * @return the uid.
     */
    public static String addAccount(String userName, String password, Long subscriptionEnd, long quota) {
        return store.addAccount(userName, password, subscriptionEnd, quota);
    }

    public static void addFile(String uid, String path, byte[] bytes) throws IOException {
        store.putEntry(uid, path, bytes);
    }

    /**
     * Makes the next answers for the file's media URL say "not ready" (169), as while transcoding.
     */
    public static void setStreamNotReady(String uid, String path, int answers) {
        synchronized (store) {
            store.file(uid, path).put("streamNotReady", answers);
        }
    }

    public static List<Object> trackedEvents() {
        synchronized (store) {
            return new ArrayList<Object>(store.tracking());
        }
    }

    private static void serve(HttpExchange exchange) throws IOException {
        Reply reply;
        try {
            final byte[] body = readAll(exchange.getRequestBody());
            final String path = exchange.getRequestURI().getPath();
            Handler handler = routes.get(exchange.getRequestMethod() + " " + path);
            if (handler == null && path.startsWith("/share/")) {
                handler = routes.get(exchange.getRequestMethod() + " /share/");
            }
            if (handler == null) {
                throw new Refusal(404, 106, "no such call: " + exchange.getRequestMethod() + " " + path);
            }
            reply = handler.handle(new Call(exchange, store, body));
        } catch (Refusal refusal) {
            reply = Reply.json(Json.object("error", Json.object("code", refusal.code, "message", refusal.getMessage())));
            reply = new Reply(refusal.status, reply.contentType, reply.body);
        } catch (Exception e) {
            reply = Reply.json(Json.object("error", Json.object("code", 101, "message", String.valueOf(e))));
            reply = new Reply(500, reply.contentType, reply.body);
        }
        exchange.getResponseHeaders().set("Content-Type", reply.contentType);
        for (Map.Entry<String, String> header : reply.headers.entrySet()) {
            exchange.getResponseHeaders().set(header.getKey(), header.getValue());
        }
        exchange.sendResponseHeaders(reply.status, reply.body.length == 0 ? -1 : reply.body.length);
        final OutputStream out = exchange.getResponseBody();
        out.write(reply.body);
        out.close();
    }

    static byte[] readAll(InputStream in) throws IOException {
        final ByteArrayOutputStream out = new ByteArrayOutputStream();
        final byte[] buffer = new byte[16384];
        int n;
        while ((n = in.read(buffer)) != -1) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }

    static Map<String, String> parseQuery(String raw) {
        final Map<String, String> query = new HashMap<String, String>();
        if (raw == null) {
            return query;
        }
        for (String pair : raw.split("&")) {
            final int eq = pair.indexOf('=');
            try {
                if (eq > 0) {
                    query.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"),
                            URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
                } else if (!pair.isEmpty()) {
                    query.put(URLDecoder.decode(pair, "UTF-8"), "");
                }
            } catch (UnsupportedEncodingException e) {
                throw new IllegalStateException(e);
            }
        }
        return query;
    }

    public static void main(String[] args) throws IOException, InterruptedException {
        final File dir = new File(args.length > 0 ? args[0] : "standin-data");
        start(dir);
        System.out.println("Stand-in server on http://127.0.0.1:" + PORT + "/, data in " + dir.getAbsolutePath());
        Thread.currentThread().join();
    }
}
