// Stand-in for the forum server that a forum module's ForumUrl points at: members, boards, topics,
// posts, private conversations and private messages, kept in memory. The app's forum client
// (api.ResetResult) posts JSON to <ForumUrl>api/<call> and reads a JSON answer
// {"success":..., "message":..., ...}; a signed-in member sends the token from "login" in the
// X-Forum-Token header. Run: java forumserver.ForumServer [port] (default 18082).
package forumserver;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class ForumServer {
    static final long ONLINE_MILLIS = 15 * 60 * 1000L;

    static class User { int id; String name, email, password; long joined, lastSeen; }
    static class Board { int id; String name; }
    static class Topic { int id, boardId, authorId; String title; }
    static class Post { int id, topicId, authorId; String body; }
    static class Conversation { int id; String subject; List<Integer> members = new ArrayList<>(); List<Post> messages = new ArrayList<>(); }
    static class Message { int id, ownerId, fromId; String box, to, subject, body; long time; boolean read; }

    private final HttpServer server;
    private final Gson gson = new Gson();
    private final List<User> users = new ArrayList<>();
    private final List<Board> boards = new ArrayList<>();
    private final List<Topic> topics = new ArrayList<>();
    private final List<Post> posts = new ArrayList<>();
    private final List<Conversation> conversations = new ArrayList<>();
    private final List<Message> messages = new ArrayList<>();
    private final Map<String, Integer> tokens = new HashMap<>();
    private int nextId = 1;

    /** Starts on 127.0.0.1:port (0 picks a free port), seeded with two boards and two members. */
    public ForumServer(int port) throws IOException {
        User admin = addUser("admin", "admin@forum.test", "admin");
        addUser("mia", "mia@forum.test", "mia");
        Board general = addBoard("General");
        Board help = addBoard("Help");
        addTopic(general, admin, "Welcome to the forum", "Introduce yourself here.");
        addTopic(help, admin, "How to sign up", "Open the forum settings and choose Sign up.");
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    public static void main(String[] args) throws IOException {
        ForumServer s = new ForumServer(args.length > 0 ? Integer.parseInt(args[0]) : 18082);
        System.out.println("Forum server on " + s.url());
    }

    public int getPort() { return server.getAddress().getPort(); }

    /** The ForumUrl a module uses to reach this server. */
    public String url() { return "http://127.0.0.1:" + getPort() + "/"; }

    public void stop() { server.stop(0); }

    private void handle(HttpExchange ex) throws IOException {
        Map<String, Object> out = new LinkedHashMap<>();
        try {
            String path = ex.getRequestURI().getPath();
            JsonObject in = JsonParser.parseReader(new InputStreamReader(ex.getRequestBody(), StandardCharsets.UTF_8)).getAsJsonObject();
            synchronized (this) {
                User me = null;
                String token = ex.getRequestHeaders().getFirst("X-Forum-Token");
                if (token != null && tokens.containsKey(token)) {
                    me = byId(tokens.get(token));
                    me.lastSeen = System.currentTimeMillis();
                }
                out.put("success", true);
                answer(path.substring(path.lastIndexOf('/') + 1), in, me, out);
            }
        } catch (Exception e) {
            out.clear();
            out.put("success", false);
            out.put("message", String.valueOf(e.getMessage()));
        }
        byte[] body = gson.toJson(out).getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        ex.sendResponseHeaders(200, body.length);
        try (OutputStream os = ex.getResponseBody()) { os.write(body); }
    }

    private void answer(String call, JsonObject in, User me, Map<String, Object> out) {
        switch (call) {
            case "config": out.put("forgetPasswordEnabled", "1"); return;
            case "register": register(in, out); return;
            case "login": login(in, out); return;
            case "forget_password": {
                User u = byName(str(in, "username"));
                if (u == null) fail(out, "There is no member named " + str(in, "username") + ".");
                else out.put("message", "A password reset link was sent to " + u.email + ".");
                return;
            }
            case "topics": out.put("topics", topicList(str(in, "filter"), str(in, "query"), me)); return;
            case "thread": thread(Integer.parseInt(str(in, "topicId")), out); return;
            case "online": {
                List<Object> list = new ArrayList<>();
                for (User u : users) if (online(u)) list.add(userInfo(u));
                out.put("users", list);
                return;
            }
            case "user": {
                User u = str(in, "userId") != null ? byId(Integer.parseInt(str(in, "userId"))) : byName(str(in, "username"));
                if (u == null) fail(out, "There is no such member.");
                else out.put("user", userInfo(u));
                return;
            }
            case "stats": {
                out.put("members", users.size());
                out.put("topics", topics.size());
                out.put("posts", posts.size());
                int online = 0;
                for (User u : users) if (online(u)) online++;
                out.put("online", online);
                out.put("newestMember", users.get(users.size() - 1).name);
                return;
            }
            default:
        }
        if (me == null) {
            out.put("success", false);
            out.put("code", "auth");
            out.put("message", "Please sign in.");
            return;
        }
        switch (call) {
            case "conversations": {
                List<Object> list = new ArrayList<>();
                for (int i = conversations.size() - 1; i >= 0; i--) {
                    Conversation c = conversations.get(i);
                    if (c.members.contains(me.id)) list.add(conversationInfo(c, false));
                }
                out.put("conversations", list);
                return;
            }
            case "conversation": out.put("conversation", conversationInfo(conversation(in, me), true)); return;
            case "new_conversation": {
                List<User> to = recipients(str(in, "usernames"), out);
                if (to == null) return;
                Conversation c = new Conversation();
                c.id = nextId++;
                c.subject = str(in, "subject");
                c.members.add(me.id);
                for (User u : to) if (!c.members.contains(u.id)) c.members.add(u.id);
                conversations.add(c);
                c.messages.add(post(0, me, str(in, "body")));
                return;
            }
            case "reply_conversation": conversation(in, me).messages.add(post(0, me, str(in, "body"))); return;
            case "quote_conversation": {
                for (Post p : conversation(in, me).messages) {
                    if (String.valueOf(p.id).equals(str(in, "messageId"))) {
                        out.put("text", "[QUOTE=" + byId(p.authorId).name + "]" + p.body + "[/QUOTE]\n");
                        return;
                    }
                }
                fail(out, "There is no such message.");
                return;
            }
            case "boxes": {
                List<Object> list = new ArrayList<>();
                for (String box : new String[] {"inbox", "sent"}) {
                    int unread = 0;
                    for (Message m : messages) {
                        if (m.ownerId == me.id && m.box.equals(box) && !m.read) unread++;
                    }
                    Map<String, Object> b = new LinkedHashMap<>();
                    b.put("id", box);
                    b.put("name", box.equals("inbox") ? "Inbox" : "Sent");
                    b.put("unread", unread);
                    list.add(b);
                }
                out.put("boxes", list);
                return;
            }
            case "box": {
                List<Object> list = new ArrayList<>();
                for (int i = messages.size() - 1; i >= 0; i--) {
                    Message m = messages.get(i);
                    if (m.ownerId == me.id && m.box.equals(str(in, "boxId"))) list.add(messageInfo(m, false));
                }
                out.put("messages", list);
                return;
            }
            case "message": {
                for (Message m : messages) {
                    if (m.ownerId == me.id && String.valueOf(m.id).equals(str(in, "messageId"))) {
                        m.read = true;
                        out.put("privateMessage", messageInfo(m, true));
                        return;
                    }
                }
                fail(out, "There is no such message.");
                return;
            }
            case "send_message": {
                List<User> to = recipients(str(in, "usernames"), out);
                if (to == null) return;
                StringBuilder names = new StringBuilder();
                for (User u : to) names.append(names.length() > 0 ? ", " : "").append(u.name);
                for (User u : to) addMessage(u, "inbox", me, names.toString(), in);
                addMessage(me, "sent", me, names.toString(), in);
                return;
            }
            default: fail(out, "Unknown call " + call);
        }
    }

    private void register(JsonObject in, Map<String, Object> out) {
        String name = str(in, "username"), email = str(in, "email"), password = str(in, "password");
        if (name == null || name.trim().isEmpty() || email == null || !email.contains("@") || password == null || password.isEmpty()) {
            fail(out, "A name, a valid email address and a password are needed.");
        } else if (byName(name) != null || byName(email) != null) {
            fail(out, "That name or email address is already registered.");
        } else {
            addUser(name.trim(), email.trim(), password);
        }
    }

    private void login(JsonObject in, Map<String, Object> out) {
        User u = byName(str(in, "login"));
        if (u == null) {
            fail(out, "There is no member with that name or email address.");
        } else if (!u.password.equals(str(in, "password"))) {
            fail(out, "The password is wrong.");
        } else {
            String token = UUID.randomUUID().toString();
            tokens.put(token, u.id);
            u.lastSeen = System.currentTimeMillis();
            out.put("token", token);
        }
    }

    private List<Object> topicList(String filter, String query, User me) {
        String q = query == null ? "" : query.trim().toLowerCase();
        User named = byName(query);
        List<Object> list = new ArrayList<>();
        for (int i = topics.size() - 1; i >= 0; i--) {
            Topic t = topics.get(i);
            boolean take;
            switch (filter == null ? "Browse" : filter) {
                case "Search":
                    take = !q.isEmpty() && t.title.toLowerCase().contains(q);
                    for (Post p : posts) take |= !q.isEmpty() && p.topicId == t.id && p.body.toLowerCase().contains(q);
                    break;
                case "StartedBy": take = named != null && t.authorId == named.id; break;
                case "RepliedBy": take = named != null && postedIn(t, named, true); break;
                case "Participated": take = me != null && postedIn(t, me, false); break;
                case "Subscribed": take = false; break; // the app has no call to subscribe, so none are kept
                default: take = true;
            }
            if (take) list.add(topicInfo(t));
        }
        return list;
    }

    private boolean postedIn(Topic t, User u, boolean repliesOnly) {
        boolean first = true;
        for (Post p : posts) {
            if (p.topicId != t.id) continue;
            if (p.authorId == u.id && !(repliesOnly && first)) return true;
            first = false;
        }
        return false;
    }

    private void thread(int topicId, Map<String, Object> out) {
        for (Topic t : topics) {
            if (t.id != topicId) continue;
            out.put("topic", topicInfo(t));
            List<Object> list = new ArrayList<>();
            for (Post p : posts) if (p.topicId == topicId) list.add(postInfo(p));
            out.put("posts", list);
            return;
        }
        fail(out, "There is no such topic.");
    }

    private Conversation conversation(JsonObject in, User me) {
        for (Conversation c : conversations) {
            if (String.valueOf(c.id).equals(str(in, "conversationId")) && c.members.contains(me.id)) return c;
        }
        throw new IllegalArgumentException("There is no such conversation.");
    }

    private List<User> recipients(String names, Map<String, Object> out) {
        List<User> list = new ArrayList<>();
        for (String name : (names == null ? "" : names).split("[,;]")) {
            if (name.trim().isEmpty()) continue;
            User u = byName(name.trim());
            if (u == null) { fail(out, "There is no member named " + name.trim() + "."); return null; }
            list.add(u);
        }
        if (list.isEmpty()) { fail(out, "Name at least one member."); return null; }
        return list;
    }

    private void addMessage(User owner, String box, User from, String to, JsonObject in) {
        Message m = new Message();
        m.id = nextId++;
        m.ownerId = owner.id;
        m.box = box;
        m.fromId = from.id;
        m.to = to;
        m.subject = str(in, "subject");
        m.body = str(in, "body");
        m.time = System.currentTimeMillis();
        m.read = box.equals("sent");
        messages.add(m);
    }

    private User addUser(String name, String email, String password) {
        User u = new User();
        u.id = nextId++;
        u.name = name;
        u.email = email;
        u.password = password;
        u.joined = System.currentTimeMillis();
        users.add(u);
        return u;
    }

    private Board addBoard(String name) {
        Board b = new Board();
        b.id = nextId++;
        b.name = name;
        boards.add(b);
        return b;
    }

    private void addTopic(Board b, User author, String title, String body) {
        Topic t = new Topic();
        t.id = nextId++;
        t.boardId = b.id;
        t.authorId = author.id;
        t.title = title;
        topics.add(t);
        posts.add(post(t.id, author, body));
    }

    private Post post(int topicId, User author, String body) {
        Post p = new Post();
        p.id = nextId++;
        p.topicId = topicId;
        p.authorId = author.id;
        p.body = body;
        return p;
    }

    private Map<String, Object> topicInfo(Topic t) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("id", String.valueOf(t.id));
        m.put("forumId", String.valueOf(t.boardId));
        for (Board b : boards) if (b.id == t.boardId) m.put("forumName", b.name);
        m.put("title", t.title);
        m.put("author", byId(t.authorId).name);
        int count = 0;
        for (Post p : posts) if (p.topicId == t.id) count++;
        m.put("replies", count - 1);
        return m;
    }

    private Map<String, Object> postInfo(Post p) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("id", String.valueOf(p.id));
        m.put("author", byId(p.authorId).name);
        m.put("authorId", String.valueOf(p.authorId));
        m.put("body", p.body);
        return m;
    }

    private Map<String, Object> userInfo(User u) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("id", String.valueOf(u.id));
        m.put("name", u.name);
        int count = 0;
        for (Post p : posts) if (p.authorId == u.id) count++;
        m.put("postCount", count);
        m.put("joined", u.joined);
        return m;
    }

    private Map<String, Object> conversationInfo(Conversation c, boolean withMessages) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("id", String.valueOf(c.id));
        m.put("subject", c.subject);
        StringBuilder names = new StringBuilder();
        for (int id : c.members) names.append(names.length() > 0 ? ", " : "").append(byId(id).name);
        m.put("participants", names.toString());
        if (withMessages) {
            List<Object> list = new ArrayList<>();
            for (Post p : c.messages) list.add(postInfo(p));
            m.put("messages", list);
        }
        return m;
    }

    private Map<String, Object> messageInfo(Message msg, boolean withBody) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("id", String.valueOf(msg.id));
        m.put("from", byId(msg.fromId).name);
        m.put("to", msg.to);
        m.put("subject", msg.subject);
        m.put("time", msg.time);
        m.put("read", msg.read);
        if (withBody) m.put("body", msg.body);
        return m;
    }

    private boolean online(User u) { return System.currentTimeMillis() - u.lastSeen < ONLINE_MILLIS; }

    private User byId(int id) {
        for (User u : users) if (u.id == id) return u;
        return null;
    }

    /** A member by name or email address, ignoring case. */
    private User byName(String name) {
        if (name == null) return null;
        for (User u : users) if (u.name.equalsIgnoreCase(name.trim()) || u.email.equalsIgnoreCase(name.trim())) return u;
        return null;
    }

    private static String str(JsonObject in, String key) {
        return in.has(key) && !in.get(key).isJsonNull() ? in.get(key).getAsString() : null;
    }

    private static void fail(Map<String, Object> out, String message) {
        out.put("success", false);
        out.put("message", message);
    }
}
