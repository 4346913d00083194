/*
 * Talks to a module's forum over HTTP and keeps per-module state in three maps guarded by the
 * instance lock: forum settings, the session token and the last sign-in outcome. Public calls go
 * through result() or data(), which run call(). call() fetches the forum config until a
 * forgetPasswordEnabled setting is known, posts the request, and on an "auth" answer signs in and
 * posts again. post() sends the token when one is held and parses the reply as a JSON object;
 * fill() or fail() then turn the reply or exception into the Result. run() clears all three maps.
 */
package api;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;
import com.ralvevan.context.ApplicationContext;
import com.ralvevan.context.NavigationTypes;
import com.ralvevan.metadata.MetadataModule;
import com.ralvevan.metadata.MetadataModuleForum;

import java.io.InputStreamReader;
import java.io.OutputStream;
import java.lang.reflect.Type;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import model.ForumModuleInfo;
import model.ModuleInfo;

/**
 * The forum client: each call posts JSON to "<ForumUrl>api/<call>" of the module's forum and
 * blocks until the answer arrives, so callers run it off the main thread. A call that needs a
 * member signs in first with the credentials kept for the module. Calls never return null: a
 * failure comes back with success false and the reason in message (and errorMessage).
 */
public class ResetResult {
    /**
     * Base outcome of every call; message and errorMessage always carry the same text, taken from
     * the forum's message or from the exception.
     */
    public static class Result {
        public boolean success;
        public String message;
        public String errorMessage;
    }

    public static class Response extends Result {
    }

    /**
     * data is set only when success is true; otherwise it stays null.
     */
    public static class DataResult<T> extends Result {
        public T data;
    }

    public static class Topic {
        public String id, forumId, forumName, title, author;
        public int replies;
    }

    public static class Post {
        public String id, author, authorId, body;
    }

    public static class TopicPosts {
        public Topic topic;
        public List<Post> posts;
    }

    public static class Member {
        public String id, name;
        public int postCount;
        public long joined;
    }

    public static class Statistics {
        public int members, topics, posts, online;
        public String newestMember;
    }

    public static class Conversation {
        public String id, subject, participants;
        public List<Post> messages;
    }

    public static class Box {
        public String id, name;
        public int unread;
    }

    public static class Message {
        public String id, from, to, subject, body;
        public long time;
        public boolean read;
    }

    private final ApplicationContext appContext;
    private final Gson gson = new Gson();
    private final Map<Long, ForumModuleInfo> infos = new HashMap<>();
    /**
     * Session tokens by module id, sent as the X-Forum-Token header; a module without one posts
     * without the header.
     */
    private final Map<Long, String> tokens = new HashMap<>();
    /**
     * Last signIn outcome per module, kept whether it succeeded or not.
     */
    private final Map<Long, Response> signInResults = new HashMap<>();

    public ResetResult(ApplicationContext appContext) {
        this.appContext = appContext;
    }

    /** Drops the sessions and forum settings held for every module, so the next call starts anew. */
    public synchronized void run() {
        infos.clear();
        tokens.clear();
        signInResults.clear();
    }

    /** The module's forum account; its settings are filled once the forum has been reached. */
    public synchronized ForumModuleInfo getForumModuleInfo(long moduleId) {
        ForumModuleInfo info = infos.get(moduleId);
        // Created on first request and kept until run(), so every caller for a module shares one
        // ForumModuleInfo and its settings.
        if (info == null) {
            info = new ForumModuleInfo(moduleId);
            infos.put(moduleId, info);
        }
        return info;
    }

    public ModuleInfo getModuleInfo(long moduleId) {
        return getForumModuleInfo(moduleId);
    }

    public ModuleInfo getAccount(long moduleId) {
        return getForumModuleInfo(moduleId);
    }

    /** Signs in with a name or email address; the outcome is kept for getSignInResult. */
    public Response signIn(long moduleId, String login, String password) {
        Response result = new Response();
        try {
            JsonObject params = new JsonObject();
            params.addProperty("login", login);
            params.addProperty("password", password);
            // Posts directly instead of through call(), so signing in skips the config fetch and
            // the auth retry that call() performs, which itself calls signIn.
            JsonObject answer = post(moduleId, "login", params);
            fill(result, answer);
            synchronized (this) {
                // A failed sign-in also drops any earlier token, so later calls for the module go
                // out without a session.
                if (result.success) tokens.put(moduleId, answer.get("token").getAsString());
                else tokens.remove(moduleId);
            }
        } catch (Exception e) {
            // Network, parse and missing-token errors all end here with success false.
            fail(result, e);
        }
        synchronized (this) {
            // Stored after the catch so that a thrown failure is recorded too.
            signInResults.put(moduleId, result);
        }
        return result;
    }

    public synchronized Response getSignInResult(long moduleId) {
        Response result = signInResults.get(moduleId);
        // Before any sign-in, a blank Response comes back: success false, message null.
        return result != null ? result : new Response();
    }

    /** Forgets the module's session; the next member call signs in again with kept credentials. */
    public synchronized void signOut(long moduleId) {
        tokens.remove(moduleId);
    }

    public Response signUp(long moduleId, String username, String email, String password) {
        return result(new Response(), moduleId, "register", params("username", username, "email", email, "password", password));
    }

    public Result resetPassword(long moduleId, String username) {
        return result(new Result(), moduleId, "forget_password", params("username", username));
    }

    /** usernames is the recipients field as typed, names parted by "," or ";". */
    public Result createConversation(long moduleId, String usernames, String subject, String body) {
        return result(new Result(), moduleId, "new_conversation", params("usernames", usernames, "subject", subject, "body", body));
    }

    public Result replyConversation(long moduleId, String conversationId, String body) {
        return result(new Result(), moduleId, "reply_conversation", params("conversationId", conversationId, "body", body));
    }

    /** The message as a [QUOTE] block to start a reply with. */
    public DataResult<String> getMessageQuote(long moduleId, String conversationId, String messageId) {
        return data(moduleId, "quote_conversation", params("conversationId", conversationId, "messageId", messageId), "text", String.class);
    }

    public Response sendMessage(long moduleId, String usernames, String subject, String body, Integer action, String replyToMessageId) {
        JsonObject params = params("usernames", usernames, "subject", subject, "body", body, "replyTo", replyToMessageId);
        // Added apart from params() because that helper takes only strings.
        params.addProperty("action", action);
        return result(new Response(), moduleId, "send_message", params);
    }

    public DataResult<List<Topic>> getTopics(long moduleId, NavigationTypes.ListFilter filter, String query) {
        // The filter travels as its enum constant name.
        return data(moduleId, "topics", params("filter", filter.name(), "query", query), "topics", new TypeToken<List<Topic>>() {}.getType());
    }

    public DataResult<TopicPosts> getThread(long moduleId, String topicId) {
        // A null key makes data() parse the whole answer as the TopicPosts.
        return data(moduleId, "thread", params("topicId", topicId), null, TopicPosts.class);
    }

    public DataResult<List<Member>> getOnlineUsers(long moduleId) {
        return data(moduleId, "online", new JsonObject(), "users", new TypeToken<List<Member>>() {}.getType());
    }

    public DataResult<Member> getUser(long moduleId, String userName, String userId) {
        return data(moduleId, "user", params("username", userName, "userId", userId), "user", Member.class);
    }

    public DataResult<Statistics> getStatistics(long moduleId) {
        return data(moduleId, "stats", new JsonObject(), null, Statistics.class);
    }

    public DataResult<List<Conversation>> getConversations(long moduleId) {
        return data(moduleId, "conversations", new JsonObject(), "conversations", new TypeToken<List<Conversation>>() {}.getType());
    }

    public DataResult<Conversation> getConversation(long moduleId, String conversationId) {
        return data(moduleId, "conversation", params("conversationId", conversationId), "conversation", Conversation.class);
    }

    public DataResult<List<Box>> getBoxes(long moduleId) {
        return data(moduleId, "boxes", new JsonObject(), "boxes", new TypeToken<List<Box>>() {}.getType());
    }

    public DataResult<List<Message>> getMessages(long moduleId, String boxId) {
        return data(moduleId, "box", params("boxId", boxId), "messages", new TypeToken<List<Message>>() {}.getType());
    }

    public DataResult<Message> getMessage(long moduleId, String boxId, String messageId) {
        return data(moduleId, "message", params("boxId", boxId, "messageId", messageId), "privateMessage", Message.class);
    }

    private <R extends Result> R result(R result, long moduleId, String call, JsonObject params) {
        try {
            fill(result, call(moduleId, call, params));
        } catch (Exception e) {
            fail(result, e);
        }
        return result;
    }

    /** The answer's member named key (or the whole answer when key is null) read as type. */
    private <T> DataResult<T> data(long moduleId, String call, JsonObject params, String key, Type type) {
        DataResult<T> result = new DataResult<>();
        try {
            JsonObject answer = call(moduleId, call, params);
            fill(result, answer);
            // Data is read only from a successful answer. A type mismatch throws into the catch
            // below and turns the result into a failure, even though fill() has set success.
            if (result.success) result.data = gson.fromJson(key == null ? answer : answer.get(key), type);
        } catch (Exception e) {
            fail(result, e);
        }
        return result;
    }

    /** Posts the call; when the forum asks for a member, signs in with the kept credentials and tries once more. */
    private JsonObject call(long moduleId, String call, JsonObject params) throws Exception {
        ForumModuleInfo info = getForumModuleInfo(moduleId);
        // The config is requested only while forgetPasswordEnabled is null; a config answer
        // without that key leaves it null, so the next call requests it again.
        if (info.settings.forgetPasswordEnabled == null) {
            JsonObject config = post(moduleId, "config", new JsonObject());
            if (config.has("forgetPasswordEnabled")) info.settings.forgetPasswordEnabled = config.get("forgetPasswordEnabled").getAsString();
        }
        JsonObject answer = post(moduleId, call, params);
        // An answer with code "auth" means the forum wants a member; the credentials come from the
        // app preferences for this account.
        if (answer.has("code") && "auth".equals(answer.get("code").getAsString())) {
            String login = appContext.appPrefs.getEmail(info);
            String password = appContext.appPrefs.getPassword(info);
            // One retry only: with no stored login or a failed sign-in, the auth answer itself is
            // returned. signIn stores the new token before the second post reads it.
            if (login != null && !login.isEmpty() && signIn(moduleId, login, password).success) {
                answer = post(moduleId, call, params);
            }
        }
        return answer;
    }

    private JsonObject post(long moduleId, String call, JsonObject params) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(forumUrl(moduleId) + "api/" + call).openConnection();
        try {
            // 15 s to connect and 30 s to read, so a stalled forum fails the call with an
            // exception instead of blocking forever.
            connection.setConnectTimeout(15000);
            connection.setReadTimeout(30000);
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/json; charset=utf-8");
            String token;
            // Only the token read is locked; the network exchange runs outside the lock, so calls
            // for other modules are not held up.
            synchronized (this) {
                token = tokens.get(moduleId);
            }
            if (token != null) connection.setRequestProperty("X-Forum-Token", token);
            try (OutputStream out = connection.getOutputStream()) {
                out.write(params.toString().getBytes(StandardCharsets.UTF_8));
            }
            try (InputStreamReader in = new InputStreamReader(connection.getInputStream(), StandardCharsets.UTF_8)) {
                // The body must be a JSON object; anything else throws, and the caller turns it
                // into a failed result.
                return JsonParser.parseReader(in).getAsJsonObject();
            }
        } finally {
            // Runs on every path, including exceptions from writing or parsing.
            connection.disconnect();
        }
    }

    /** The forum address of the module (MetadataModuleForum.ForumUrl), ending in "/". */
    private String forumUrl(long moduleId) {
        // Maps the database module id to its guid, then to the metadata module whose Id links it
        // to a forum entry.
        MetadataModule module = appContext.moduleRepository.findByGuid(appContext.dbManager.getModule(moduleId).getGuid());
        String url = null;
        for (MetadataModuleForum forum : appContext.metadata.MetadataModuleForums) {
            // The loop does not stop at a match, so the last forum entry for the module wins.
            if (forum.ModuleId == module.Id) url = forum.ForumUrl;
        }
        // Adds a trailing slash when missing so that "api/<call>" appends to the path.
        return url.endsWith("/") ? url : url + "/";
    }

    private static JsonObject params(String... keysAndValues) {
        JsonObject params = new JsonObject();
        // Arguments pair up as key and value: indexes 0 and 1 form the first property, 2 and 3 the
        // next.
        for (int i = 0; i < keysAndValues.length; i += 2) params.addProperty(keysAndValues[i], keysAndValues[i + 1]);
        return params;
    }

    private static void fill(Result result, JsonObject answer) {
        // A missing success flag counts as failure.
        result.success = answer.has("success") && answer.get("success").getAsBoolean();
        if (answer.has("message")) {
            // Without a message, both fields keep their previous value, which is null for a new
            // result.
            result.message = result.errorMessage = answer.get("message").getAsString();
        }
    }

    private static void fail(Result result, Exception e) {
        result.success = false;
        // The exception's message may be null, leaving both fields null.
        result.message = result.errorMessage = e.getMessage();
    }
}
