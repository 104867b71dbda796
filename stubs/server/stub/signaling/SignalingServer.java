// Stand-in for the signaling server: a socket.io server over TLS on this machine's loopback address.
package stub.signaling;

import com.corundumstudio.socketio.AckCallback;
import com.corundumstudio.socketio.AckRequest;
import com.corundumstudio.socketio.Configuration;
import com.corundumstudio.socketio.SocketIOServer;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.ByteArrayInputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import stub.signaling.Room.Stream;
import stub.signaling.Room.User;

/**
 * The room server the client library talks to: it mints tokens, keeps rooms, users and streams,
 * answers every request with the ack the client reads (success first, error second, or the
 * result code in the first argument where the client reads only that one) and sends the rooms
 * the notifications the client listens for.
 * <p>
 * The key store is the one the run trusts: javax.net.ssl.trustStore, its password and type.
 */
public final class SignalingServer {
    /** Handles one client event; args are the event's arguments as Maps, Lists and scalars. */
    interface Handler {
        void on(User user, List<Object> args, Reply reply);
    }

    /** Answers one event: ok() sends a success, fail() an error the way the client reads it. */
    static final class Reply {
        private final AckRequest ack;
        private final boolean errorSecond;

        Reply(AckRequest ack, boolean errorSecond) {
            this.ack = ack;
            this.errorSecond = errorSecond;
        }

        void ok(Object data) {
            ack.sendAckData(data);
        }

        void fail(int code, String msg, Object... more) {
            Map<String, Object> error = res(code, msg, more);
            if (errorSecond) {
                ack.sendAckData(null, error);
            } else {
                ack.sendAckData(error);
            }
        }
    }

    final Map<String, Room> rooms = new HashMap<>();
    private final Map<UUID, User> sockets = new HashMap<>();
    private final Set<String> tokens = new HashSet<>();
    private final List<String> clientLogs = new ArrayList<>();
    private final ObjectMapper json = new ObjectMapper();
    private final InetAddress loopback = InetAddress.getLoopbackAddress();
    private SocketIOServer io;
    ScheduledExecutorService timer;
    private int port;
    private int nextStreamId = 100001;
    private long ticks;

    /** Finds a free port and starts the server on it. */
    public synchronized void start() throws IOException {
        try (ServerSocket probe = new ServerSocket(0, 1, loopback)) {
            port = probe.getLocalPort();
        }
        Configuration config = new Configuration();
        config.setHostname(loopback.getHostAddress());
        config.setPort(port);
        config.setSSLProtocol("TLS");
        try (InputStream keys = new FileInputStream(System.getProperty("javax.net.ssl.trustStore"))) {
            config.setKeyStore(new ByteArrayInputStream(keys.readAllBytes()));
        }
        config.setKeyStorePassword(System.getProperty("javax.net.ssl.trustStorePassword"));
        config.setKeyStoreFormat(System.getProperty("javax.net.ssl.trustStoreType", "PKCS12"));
        io = new SocketIOServer(config);
        io.addConnectListener(client -> {
            synchronized (this) {
                sockets.put(client.getSessionId(), new User(client));
            }
        });
        io.addDisconnectListener(client -> {
            synchronized (this) {
                User user = sockets.remove(client.getSessionId());
                if (user != null) {
                    leave(user);
                }
            }
        });
        on("token", false, this::join);
        MediaEvents.register(this);
        RoomEvents.register(this);
        BreakoutEvents.register(this);
        timer = Executors.newSingleThreadScheduledExecutor();
        timer.scheduleAtFixedRate(() -> later(this::tick), 1, 1, TimeUnit.SECONDS);
        io.start();
    }

    /** Stops the server; not under the lock, since closing sockets runs the disconnect handlers. */
    public void stop() {
        timer.shutdownNow();
        io.stop();
    }

    public int port() {
        return port;
    }

    /** The host the tokens name: this machine's loopback name and the server's port. */
    public String host() {
        return loopback.getHostName() + ":" + port;
    }

    public synchronized String createRoom(String mode) {
        return createRoom(Collections.singletonMap("mode", mode));
    }

    /** Creates a room; settings override the defaults (mode, knock, max_active_talkers, duration in minutes, ...). */
    public synchronized String createRoom(Map<String, ?> settings) {
        return newRoom(settings, null).id;
    }

    /** Mints a token for a user of the room, as the room server would. */
    public synchronized String mintToken(String roomId, String name, String role) {
        return mint(rooms.get(roomId), name, role, null);
    }

    /**
     * Turns a paid feature on for one room: "share" (screen share), "fileShare" (file share
     * service) or a subscription flag (audio_video, audio_only, hd, recording, sip_outbound, canvas, ...).
     */
    public synchronized void enableFeature(String roomId, String name) {
        Room room = rooms.get(roomId);
        if (name.equals("share")) {
            room.share = true;
        } else if (name.equals("fileShare")) {
            room.fileShare = true;
        } else {
            room.subscription.put(name, true);
        }
    }

    /** Names the event server (host:port/path, served over HTTPS) in the room's tokens. */
    public synchronized void setEventServer(String roomId, String url) {
        rooms.get(roomId).eventServer = url;
    }

    /** The log texts clients have posted. */
    public synchronized List<String> clientLogs() {
        return new ArrayList<>(clientLogs);
    }

    Room newRoom(Map<String, ?> settings, Room parent) {
        Room room = new Room(newId(), settings, parent);
        rooms.put(room.id, room);
        return room;
    }

    String mint(Room room, String name, String role, String parentClientId) {
        String tokenId = newId();
        tokens.add(tokenId);
        Map<String, Object> settings = m("mode", room.settings.get("mode"));
        Map<String, Object> token = m("tokenId", tokenId, "logId", newId(), "host", host(), "secure", true,
                "roomId", room.id, "name", name, "role", role, "currentRoomMode", room.mode,
                "roomMeta", write(m("name", room.id, "settings", write(settings))));
        if (parentClientId != null) {
            token.put("parentClientId", parentClientId);
        }
        if (room.eventServer != null) {
            token.put("eventServer", m("url", room.eventServer));
        }
        return Base64.getEncoder().encodeToString(write(token).getBytes(StandardCharsets.UTF_8));
    }

    private String write(Object value) {
        try {
            return json.writeValueAsString(value);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Registers a handler; errorSecond tells how the client reads a failure of this event. */
    void on(String event, boolean errorSecond, Handler handler) {
        io.addMultiTypeEventListener(event, (client, args, ack) -> {
            synchronized (this) {
                User user = sockets.get(client.getSessionId());
                Reply reply = new Reply(ack, errorSecond);
                if (user == null || (!event.equals("token") && (user.room == null || user.awaited))) {
                    reply.ok(res(4103, "Not connected to a room"));
                    return;
                }
                List<Object> list = new ArrayList<>(args.getArgs());
                while (list.size() < 3) {
                    list.add(null);
                }
                try {
                    handler.on(user, list, reply);
                } catch (RuntimeException e) {
                    reply.fail(4106, "Request failed: " + e);
                }
            }
        }, Object.class, Object.class, Object.class);
    }

    /** Runs a task under the server's lock after the given delay. */
    void later(Runnable task, long millis) {
        timer.schedule(() -> later(task), millis, TimeUnit.MILLISECONDS);
    }

    private synchronized void later(Runnable task) {
        task.run();
    }

    // ---- joining and leaving ----

    private void join(User user, List<Object> args, Reply reply) {
        Map<String, Object> token = obj(args.get(0));
        Room room = rooms.get(str(token, "roomId"));
        if (room == null || !tokens.contains(str(token, "tokenId"))) {
            reply.ok(res(4101, "Token validation failed"));
            return;
        }
        if (user.room != null) {
            reply.ok(res(4106, "Already connected to a room"));
            return;
        }
        String role = "moderator".equals(str(token, "role")) ? "moderator" : "participant";
        String old = str(token, "oldClientIdForReconnect");
        boolean rejoin = old != null && !old.isEmpty();
        if (room.locked && !rejoin && role.equals("participant")) {
            reply.ok(res(4102, "Room is locked"));
            return;
        }
        if (rejoin && room.users.containsKey(old)) {
            leave(room.users.get(old));
        }
        user.room = room;
        user.clientId = rejoin ? old : newId();
        user.name = str(token, "name");
        user.role = role;
        user.ref = user.clientId;
        user.parentClientId = str(token, "parentClientId");
        list(token.get("advancedOptions")).forEach(o -> user.options.put(str(obj(o), "id"), o));
        reply.ok(res(0, "Success", "connectedIP",
                ((InetSocketAddress) user.client.getRemoteAddress()).getAddress().getHostAddress()));
        user.awaited = bool(room.settings, "knock") && role.equals("participant") && !rejoin;
        if (user.awaited) {
            room.awaited.add(user);
            send(user, "room-connected", connected(user));
            toModerators(room, "user-awaited", m("id", "user-awaited", "user", user.json()), null);
            return;
        }
        room.users.put(user.clientId, user);
        send(user, "room-connected", connected(user));
        admitted(user);
    }

    /** Tells the room (and a breakout room's parent) that the user is in. */
    void admitted(User user) {
        Room room = user.room;
        if (room.endsAt == 0) {
            room.endsAt = System.currentTimeMillis() + (long) (((Number) room.settings.get("duration")).doubleValue() * 60000);
            room.warned = false;
        }
        toRoom(room, "user-connected", user.json(), user);
        if (room.liveRecording) {
            send(user, "room-live-recording-on", m("type", "room-live-recording-on", "result", 0));
        }
        if (room.parent != null) {
            toRoom(room.parent, "user-joined-breakout-room",
                    m("room_id", room.id, "clientId", user.parentClientId, "name", user.name), null);
        }
        talkers(user);
    }

    private Map<String, Object> connected(User user) {
        Room room = user.room;
        List<Object> users = new ArrayList<>();
        room.users.values().forEach(u -> users.add(u.json()));
        Map<String, Object> settings = new LinkedHashMap<>(room.settings);
        settings.put("mode", room.mode);
        Map<String, Object> fs = m("hostName", room.fileShare ? loopback.getHostName() : "",
                "port", String.valueOf(port), "ssl", "true", "url", "/files/" + room.id, "maxSize", "10240");
        Map<String, Object> roomData = m("settings", settings, "locked", room.locked, "mute", room.mute,
                "share", room.share, "fileShareService", fs, "service_id", room.id, "conf_num", room.id);
        Map<String, Object> connected = m("result", 0, "msg", "Success", "id", room.id, "clientId", user.clientId, "mode", room.mode,
                "user", user.json(), "userList", users, "streams", streams(room, user), "room", roomData,
                "raisedHands", new ArrayList<>(room.raisedHands), "approvedHands", new ArrayList<>(room.approvedHands),
                "mediaConfiguration", "default", "videoBitrateQualityMap", QUALITY, "maxVideoBW", 1500,
                "subscription", new LinkedHashMap<>(room.subscription), "mediaRecord", room.recording);
        if (room.eventServer != null) {
            // The token the event server takes with each event post.
            connected.put("utilToken", newId());
        }
        return connected;
    }

    List<Object> streams(Room room, User except) {
        List<Object> list = new ArrayList<>();
        for (Stream s : room.streams.values()) {
            if (s.ready && s.owner != except) {
                list.add(s.json());
            }
        }
        return list;
    }

    /** Takes a user out of its room: its streams go, the others are told. */
    void leave(User user) {
        Room room = user.room;
        if (room == null) {
            return;
        }
        if (user.awaited || room.users.get(user.clientId) != user) {
            user.room = null;
            room.awaited.remove(user);
            return;
        }
        for (Stream s : new ArrayList<>(room.streams.values())) {
            if (s.owner == user) {
                removeStream(s);
            }
            s.subscribers.remove(user.clientId);
        }
        // Cleared once its streams are gone, since removing them reads the owner's room.
        user.room = null;
        room.users.remove(user.clientId);
        room.raisedHands.remove(Room.hand(room.raisedHands, user.clientId));
        room.approvedHands.remove(Room.hand(room.approvedHands, user.clientId));
        room.floorInvites.remove(user.clientId);
        toRoom(room, "user-disconnected", user.json(), null);
        if (room.users.isEmpty()) {
            room.endsAt = 0;
        }
        if (room.parent != null) {
            toRoom(room.parent, "breakout-user-disconnected",
                    m("room_id", room.id, "clientId", user.parentClientId, "name", user.name), null);
            if (room.users.isEmpty()) {
                rooms.remove(room.id);
                toRoom(room.parent, "breakout-room-destroyed", m("room_id", room.id), null);
            }
        }
    }

    // ---- streams and active talkers ----

    Stream addStream(User owner, Map<String, Object> desc) {
        Stream s = new Stream(nextStreamId++, owner, desc);
        owner.room.streams.put(s.id, s);
        return s;
    }

    /** The publisher's media is up: the others see the stream, shares are announced. */
    void announce(Stream s) {
        Room room = s.owner.room;
        s.ready = true;
        toRoom(room, "onAddStream", s.json(), s.owner);
        Map<String, Object> share = m("result", 0, "clientId", s.owner.clientId, "streamId", s.id, "name", s.owner.name);
        if (s.screen()) {
            toRoom(room, "shareStarted", share, null);
        } else if (s.canvas()) {
            share.put("canvasType", str(s.desc, "canvasType"));
            toRoom(room, "canvasStarted", share, null);
        }
        talkersAll(room);
    }

    void removeStream(Stream s) {
        Room room = s.owner.room;
        room.streams.remove(s.id);
        if (s.ready) {
            Map<String, Object> share = m("result", 0, "clientId", s.owner.clientId, "streamId", s.id, "name", s.owner.name);
            if (s.screen()) {
                toRoom(room, "shareStopped", share, null);
            } else if (s.canvas()) {
                share.put("canvasType", str(s.desc, "canvasType"));
                toRoom(room, "canvasStopped", share, null);
            }
            toRoom(room, "onRemoveStream", m("id", s.id, "clientId", s.owner.clientId), s.owner);
            talkersAll(room);
        }
    }

    Stream stream(Room room, Object id) {
        try {
            return room.streams.get(Integer.parseInt(String.valueOf(id)));
        } catch (NumberFormatException e) {
            return null;
        }
    }

    Stream camera(User user) {
        for (Stream s : user.room.streams.values()) {
            if (s.owner == user && s.camera()) {
                return s;
            }
        }
        return null;
    }

    /**
     * The user's active talkers: the camera streams it receives, pinned first, up to its talker
     * count; past its video talker count they come as audio only, their video muted.
     */
    void talkers(User user) {
        Room room = user.room;
        List<Map<String, Object>> list = new ArrayList<>();
        int max = user.talkers < 0 ? room.maxTalkers() : user.talkers;
        int video = user.videoTalkers < 0 ? max : user.videoTalkers;
        for (boolean pinnedPass : new boolean[]{true, false}) {
            for (Stream s : room.streams.values()) {
                User o = s.owner;
                boolean pinned = room.pinned.contains(o.clientId);
                if (s.camera() && o != user && pinned == pinnedPass && list.size() < max
                        && Boolean.TRUE.equals(s.subscribers.get(user.clientId))) {
                    Map<String, Object> size = obj(s.desc.get("videoSize"));
                    list.add(m("streamId", s.id, "clientId", o.clientId, "name", o.name,
                            "mediatype", bool(s.desc, "video") && list.size() < video ? "audiovideo" : "audioOnly",
                            "videomuted", o.videoMuted || o.hardVideo || list.size() >= video, "pinned", pinned,
                            "reason", o.hardVideo ? o.hardVideoBy : "",
                            "videoaspectratio", ratio(num(size, "maxWidth"), num(size, "maxHeight"))));
                }
            }
        }
        send(user, "active-talkers-updated", m("active", true, "activeList", list));
    }

    void talkersAll(Room room) {
        room.users.values().forEach(this::talkers);
    }

    private static String ratio(int w, int h) {
        int a = w, b = h;
        while (b != 0) {
            int t = a % b;
            a = b;
            b = t;
        }
        return a == 0 ? "" : (w / a) + ":" + (h / a);
    }

    // ---- timed work: conference duration and stats ----

    private void tick() {
        ticks++;
        long now = System.currentTimeMillis();
        for (Room room : new ArrayList<>(rooms.values())) {
            if (room.endsAt > 0 && !room.users.isEmpty()) {
                long left = room.endsAt - now;
                long duration = (long) (((Number) room.settings.get("duration")).doubleValue() * 60000);
                if (left <= 0) {
                    room.endsAt = 0;
                    toRoom(room, "room-disconnected", m("cause", m("msg", "Conference expired")), null);
                } else if (!room.warned && left <= Math.min(300000, duration / 2)) {
                    room.warned = true;
                    toRoom(room, "roomManagementEvents", m("id", "conference-remaining-duration",
                            "timeLeft", (left + 59999) / 60000), null);
                }
            }
            if (ticks % 2 == 0) {
                room.users.values().stream().filter(u -> u.stats).forEach(MediaEvents::stats);
            }
        }
    }

    // ---- sending ----

    void send(User user, String event, Object data) {
        user.client.sendEvent(event, data);
    }

    /** Sends an event that the client must acknowledge (the client answers every one of them). */
    void sendAcked(User user, String event, Object data) {
        user.client.sendEvent(event, new AckCallback<Object>(Object.class) {
            @Override
            public void onSuccess(Object result) {
            }
        }, data);
    }

    void toRoom(Room room, String event, Object data, User except) {
        for (User u : new ArrayList<>(room.users.values())) {
            if (u != except) {
                send(u, event, data);
            }
        }
    }

    void toModerators(Room room, String event, Object data, User except) {
        for (User u : new ArrayList<>(room.users.values())) {
            if (u != except && u.moderator()) {
                send(u, event, data);
            }
        }
    }

    void logPosted(String text) {
        clientLogs.add(text);
    }

    // ---- JSON helpers (netty-socketio hands JSON in and out as Maps and Lists) ----

    static Map<String, Object> m(Object... keysAndValues) {
        Map<String, Object> map = new LinkedHashMap<>();
        for (int i = 0; i < keysAndValues.length; i += 2) {
            map.put((String) keysAndValues[i], keysAndValues[i + 1]);
        }
        return map;
    }

    static Map<String, Object> res(int code, String msg, Object... more) {
        Map<String, Object> map = m("result", code, "msg", msg);
        map.putAll(m(more));
        return map;
    }

    @SuppressWarnings("unchecked")
    static Map<String, Object> obj(Object value) {
        return value instanceof Map ? (Map<String, Object>) value : new LinkedHashMap<>();
    }

    @SuppressWarnings("unchecked")
    static List<Object> list(Object value) {
        return value instanceof List ? (List<Object>) value : new ArrayList<>();
    }

    static String str(Map<String, Object> map, String key) {
        Object value = map.get(key);
        return value == null ? null : String.valueOf(value);
    }

    static boolean bool(Map<String, Object> map, String key) {
        return Boolean.TRUE.equals(map.get(key)) || "true".equals(map.get(key));
    }

    static int num(Map<String, Object> map, String key) {
        Object value = map.get(key);
        return value instanceof Number ? ((Number) value).intValue() : 0;
    }

    static String newId() {
        return UUID.randomUUID().toString().replace("-", "").substring(0, 24);
    }

    /** The room's bitrate-to-capture table: 720p from 1000 kbps, 360p from 500, 180p below. */
    private static final Map<String, Object> QUALITY = m(
            "bpsQualityMapTable", List.of(
                    m("kbps", 1000, "resTable", m("index", 0), "fps", m("max", 30)),
                    m("kbps", 500, "resTable", m("index", 1), "fps", m("max", 24)),
                    m("kbps", 150, "resTable", m("index", 2), "fps", m("max", 15))),
            "camResTable", List.of(
                    m("res", List.of(m("width", 1280, "height", 720))),
                    m("res", List.of(m("width", 640, "height", 360))),
                    m("res", List.of(m("width", 320, "height", 180)))));
}
