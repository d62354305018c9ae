/*
 * Stub backend, part 1: the app's own API (Constant.BASE_API, https://api.appservice.example/v2/) and the calls on its
 * download host that take input (QR notes, voucher redemption). Each handler does the work of its call on the data
 * under stubs/server/data (api/<realm>/, users.json, www/apps.appservice.example/<realm>/) and on in-memory state
 * (photo streams with their committed moments, pending uploads, votes, notes, redeemed vouchers); what clients send is
 * also recorded under target/stub-server. Routes: see StubServer.
 */
package framework.stub;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import framework.stub.StubServer.Reply;
import framework.stub.StubServer.Req;

import java.io.IOException;
import java.net.URI;
import java.nio.file.DirectoryStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

final class Backend {
    private static final String[] HELLO_KEYS = {"CurrentAppVersion", "RequiredAppVersion", "Imprint", "SplashScreen",
            "FriendsInvite", "SplashDelay", "AllowedPublishPolygon", "Hashtags", "Payload"};
    private static final String[] USER_KEYS = {"Email", "UserId", "IsActive", "UserGroups", "LoginName"};
    private static final String UPLOAD_BASE = "https://api.appservice.example/v2/moments/upload/";
    private static final Pattern UPLOAD_URL = Pattern.compile(Pattern.quote(UPLOAD_BASE) + "([^/]+)/(picture|thumbnail)\\.jpg");
    private static final String DOWNLOAD_ROOT = "www/apps.appservice.example/";

    private static final Map<String, JsonObject> streams = new HashMap<>();
    private static final Map<String, JsonObject> pendingUploads = new HashMap<>();
    private static final Map<String, Integer> votes = new LinkedHashMap<>();
    private static final Map<String, JsonObject> notes = new LinkedHashMap<>();
    private static final Set<String> redeemed = new HashSet<>();

    private Backend() {
    }

    // ------------------------------------------------------------------ client/…

    /** POST client/register/: a new AppId/DeviceId pair for every call. */
    static Reply register(Req req) throws IOException {
        JsonObject out = new JsonObject();
        out.addProperty("AppId", UUID.randomUUID().toString());
        out.addProperty("DeviceId", UUID.randomUUID().toString());
        JsonObject rec = out.deepCopy();
        rec.add("request", req.json());
        StubServer.record("register", rec);
        return Reply.json(out);
    }

    /** PUT client/hello/: the realm's app settings (api/<realm>/hello.json), every key present. */
    static Reply hello(Req req) throws IOException {
        JsonObject body = req.json();
        JsonElement settings = StubServer.json("api/" + str(body, "realm") + "/hello.json");
        if (settings == null) return Reply.error(404, "unknown realm " + str(body, "realm"));
        JsonObject out = new JsonObject();
        for (String key : HELLO_KEYS) out.addProperty(key, str(settings.getAsJsonObject(), key));
        record("hello", req, body);
        return Reply.json(out);
    }

    /** PUT client/userauth/: checks LoginName/Password against users.json; 492 for bad credentials. */
    static Reply userAuth(Req req) throws IOException {
        JsonObject body = req.json();
        String realm = body.has("Realm") ? str(body, "Realm") : str(body, "realm");
        JsonObject user = checkLogin(realm, str(body, "LoginName"), str(body, "Password"));
        body.remove("Password");
        body.addProperty("accepted", user != null);
        record("userauth", req, body);
        return user == null ? Reply.error(492, "wrong login name or password") : Reply.json(userJson(user));
    }

    /** PUT client/token/: records the push token. */
    static Reply token(Req req) throws IOException {
        record("token", req, req.json());
        return Reply.json(new JsonObject());
    }

    /** PUT client/alldata/: the realm's photo streams within radius metres of lat/lon (streams without position always). */
    static Reply allData(Req req) throws IOException {
        JsonObject body = req.json();
        synchronized (Backend.class) {
            JsonObject all = fotoStream(str(body, "realm"));
            if (all == null) return Reply.error(404, "unknown realm " + str(body, "realm"));
            double lat = number(str(body, "lat"), 0), lon = number(str(body, "lon"), 0);
            double radius = number(str(body, "radius"), 500);
            JsonObject out = new JsonObject();
            JsonArray list = new JsonArray();
            for (Map.Entry<String, JsonElement> e : all.entrySet())
                if (!e.getKey().equals("AllAvailableStreams")) out.add(e.getKey(), e.getValue().deepCopy());
            for (JsonElement e : all.getAsJsonArray("AllAvailableStreams")) {
                JsonObject stream = e.getAsJsonObject().deepCopy();
                Double sLat = coordinate(str(stream, "Lat")), sLon = coordinate(str(stream, "Lon"));
                if (sLat != null && sLon != null) {
                    double distance = distance(lat, lon, sLat, sLon);
                    if (distance > radius) continue;
                    stream.addProperty("DistanceInMeter", String.valueOf(Math.round(distance)));
                }
                list.add(stream);
            }
            out.add("AllAvailableStreams", list);
            return Reply.json(out);
        }
    }

    /** GET client/notifications/?realm=&locale=: the realm's notifications for that locale, newest first. */
    static Reply notifications(Req req) throws IOException {
        JsonElement all = StubServer.json("api/" + req.query("realm") + "/notifications.json");
        if (all == null) return Reply.error(404, "unknown realm " + req.query("realm"));
        List<JsonObject> list = new ArrayList<>();
        for (JsonElement e : all.getAsJsonArray()) {
            JsonObject n = e.getAsJsonObject();
            if (!n.has("locale") || str(n, "locale").equalsIgnoreCase(req.query("locale"))) list.add(n);
        }
        list.sort((a, b) -> str(b, "datetime").compareTo(str(a, "datetime")));
        JsonArray out = new JsonArray();
        for (JsonObject n : list) {
            JsonObject item = new JsonObject();
            for (String key : new String[]{"datetime", "payload", "message"}) item.addProperty(key, str(n, key));
            out.add(item);
        }
        return Reply.json(out);
    }

    // ------------------------------------------------------------------ moments/…

    /** POST moments/prepare/: two upload URLs on this server for one new moment. */
    static synchronized Reply prepare(Req req) throws IOException {
        JsonObject body = req.json();
        if (fotoStream(str(body, "realm")) == null) return Reply.error(404, "unknown realm " + str(body, "realm"));
        String id = UUID.randomUUID().toString();
        pendingUploads.put(id, body);
        JsonObject out = new JsonObject();
        out.addProperty("picture", UPLOAD_BASE + id + "/picture.jpg");
        out.addProperty("thumbnail", UPLOAD_BASE + id + "/thumbnail.jpg");
        return Reply.json(out);
    }

    /** PUT on an upload URL: stores the bytes under target/stub-server/uploads/<id>/. */
    static Reply upload(Req req) throws IOException {
        synchronized (Backend.class) {
            if (!pendingUploads.containsKey(req.group(1))) return Reply.error(404, "no prepared upload " + req.group(1));
        }
        if (req.body.length == 0) return Reply.error(400, "empty upload");
        Path dir = StubServer.STATE.resolve("uploads").resolve(req.group(1));
        Files.createDirectories(dir);
        Files.write(dir.resolve(req.group(2) + ".jpg"), req.body);
        return Reply.bytes(201, "text/plain; charset=utf-8", new byte[0]);
    }

    /** GET on an upload URL: the stored image. */
    static Reply uploaded(Req req) throws IOException {
        Path file = StubServer.STATE.resolve("uploads").resolve(req.group(1)).resolve(req.group(2) + ".jpg").normalize();
        if (!file.startsWith(StubServer.STATE.resolve("uploads")) || !Files.isRegularFile(file))
            return Reply.error(404, "no such upload");
        return Reply.bytes(200, "image/jpeg", Files.readAllBytes(file));
    }

    /** POST moments/commit/: adds the uploaded photo to its stream (a new stream when streamid names none). */
    static synchronized Reply commit(Req req) throws IOException {
        JsonObject body = req.json();
        Matcher picture = UPLOAD_URL.matcher(str(body, "picture"));
        Matcher thumbnail = UPLOAD_URL.matcher(str(body, "thumbnail"));
        if (!picture.matches() || !thumbnail.matches()) return Reply.error(400, "picture/thumbnail are not upload URLs");
        String id = picture.group(1);
        Path dir = StubServer.STATE.resolve("uploads").resolve(id);
        if (!pendingUploads.containsKey(id) || !Files.exists(dir.resolve("picture.jpg"))
                || !Files.exists(StubServer.STATE.resolve("uploads").resolve(thumbnail.group(1)).resolve("thumbnail.jpg")))
            return Reply.error(409, "upload " + id + " is not complete");
        JsonObject all = fotoStream(str(body, "realm"));
        if (all == null) return Reply.error(404, "unknown realm " + str(body, "realm"));
        JsonObject stream = null;
        for (JsonElement e : all.getAsJsonArray("AllAvailableStreams"))
            if (!str(body, "streamid").isEmpty() && str(e.getAsJsonObject(), "StreamId").equals(str(body, "streamid")))
                stream = e.getAsJsonObject();
        if (stream == null) {
            stream = newStream(body);
            all.getAsJsonArray("AllAvailableStreams").add(stream);
        }
        String now = now();
        int rating = (int) number(str(body, "rating"), 0);
        JsonObject media = new JsonObject();
        media.addProperty("ID", id);
        media.addProperty("Type", "IMAGE");
        media.addProperty("URL", str(body, "picture"));
        media.addProperty("Rating", String.valueOf(rating));
        media.addProperty("UserComment", str(body, "UserComment"));
        media.addProperty("CreatedUtc", now);
        media.addProperty("CreatorId", str(body, "deviceid"));
        stream.getAsJsonArray("media").add(media);
        stream.addProperty("ImagesTotal", String.valueOf((int) number(str(stream, "ImagesTotal"), 0) + 1));
        stream.addProperty("ImagesCurrent", String.valueOf((int) number(str(stream, "ImagesCurrent"), 0) + 1));
        stream.addProperty("ImagesLastUpload", now);
        for (int i = 4; i > 1; i--) stream.addProperty("PreviewImg" + i, str(stream, "PreviewImg" + (i - 1)));
        stream.addProperty("PreviewImg1", str(body, "thumbnail"));
        if (rating > 0) {
            stream.addProperty("RatingVotesSum", String.valueOf((int) number(str(stream, "RatingVotesSum"), 0) + rating));
            stream.addProperty("RatingVotesCount", String.valueOf((int) number(str(stream, "RatingVotesCount"), 0) + 1));
        }
        pendingUploads.remove(id);
        JsonObject rec = media.deepCopy();
        rec.addProperty("StreamId", str(stream, "StreamId"));
        StubServer.record("commit", rec);
        return Reply.json(201, rec);
    }

    // ------------------------------------------------------------------ mvpvote, proxy

    /** PUT mvpvote/{realm}/{gender}/{playerId}/: counts a vote for a player offered in the realm's MVP files. */
    static synchronized Reply mvpVote(Req req) throws IOException {
        String realm = req.group(1), gender = req.group(2), player = req.group(3);
        if (!gender.equals("male") && !gender.equals("female")) return Reply.error(400, "gender must be male or female");
        boolean offered = false;
        for (String file : new String[]{"mvp2019.txt", "vbl2018-mvp.txt"}) {
            JsonElement mvp = StubServer.json(DOWNLOAD_ROOT + realm + "/" + file);
            if (mvp == null || !mvp.getAsJsonObject().has(gender)) continue;
            for (JsonElement choice : mvp.getAsJsonObject().getAsJsonObject(gender).getAsJsonArray("choices"))
                offered |= str(choice.getAsJsonObject(), "id").equals(player);
        }
        if (!offered) return Reply.error(404, "player " + player + " is not a " + gender + " choice in " + realm);
        String key = realm + "/" + gender + "/" + player;
        int count = votes.getOrDefault(key, 0) + 1;
        votes.put(key, count);
        JsonObject out = new JsonObject();
        out.addProperty("realm", realm);
        out.addProperty("gender", gender);
        out.addProperty("player", player);
        out.addProperty("votes", count);
        StubServer.record("mvpvote", out);
        Files.write(StubServer.STATE.resolve("votes.json"), StubServer.GSON.toJson(votes).getBytes("UTF-8"));
        return Reply.json(out);
    }

    /** GET proxy/rss/{realm}?fetchUrl=: fetches the feed from the server that serves its URL. */
    static Reply rssProxy(Req req) throws Exception {
        if (!Files.isDirectory(StubServer.DATA.resolve("api").resolve(req.group(1)).normalize()))
            return Reply.error(404, "unknown realm " + req.group(1));
        URI url;
        try {
            url = new URI(req.query("fetchUrl"));
        } catch (java.net.URISyntaxException e) {
            return Reply.error(400, "bad fetchUrl");
        }
        if (url.getHost() == null || !url.getScheme().matches("https?")) return Reply.error(400, "bad fetchUrl");
        Reply feed = StubServer.dispatch(new Req("GET", url.getHost(), url.getPath(), url.getRawQuery(), null, new byte[0]));
        return feed.status == 200 ? feed : Reply.error(502, "feed answered " + feed.status);
    }

    // ------------------------------------------------------------------ download host: notes, vouchers

    /** POST conference-dbsystel/qrscans-tracking.php {i,u,s,n}: stores a scanned note (same id replaces). */
    static synchronized Reply note(Req req) throws IOException {
        JsonObject body = req.json();
        if (!body.has("s")) return Reply.error(400, "scan text s is missing");
        notes.put(body.has("i") && !str(body, "i").isEmpty() ? str(body, "i") : UUID.randomUUID().toString(), body);
        StubServer.record("notes", body);
        JsonObject out = new JsonObject();
        out.addProperty("stored", true);
        out.addProperty("notes", notes.size());
        return Reply.json(out);
    }

    /** GET {realm}/vouchers/redeem.php?app=&voucher=: redeems a voucher of the realm's content once per app. */
    static synchronized Reply redeemVoucher(Req req) throws IOException {
        String realm = req.group(1), app = req.query("app"), voucher = req.query("voucher");
        if (app.isEmpty() || voucher.isEmpty()) return Reply.error(400, "app and voucher are required");
        if (!voucherExists(realm, voucher)) return Reply.error(404, "no voucher " + voucher);
        if (!redeemed.add(app + "/" + voucher)) return Reply.error(409, "voucher " + voucher + " already redeemed");
        JsonObject out = new JsonObject();
        out.addProperty("app", app);
        out.addProperty("voucher", voucher);
        out.addProperty("redeemed", true);
        StubServer.record("vouchers", out);
        return Reply.json(out);
    }

    private static boolean voucherExists(String realm, String voucher) throws IOException {
        Path dir = StubServer.DATA.resolve(DOWNLOAD_ROOT + realm + "/content").normalize();
        if (!dir.startsWith(StubServer.DATA.normalize()) || !Files.isDirectory(dir)) return false;
        try (DirectoryStream<Path> files = Files.newDirectoryStream(dir, "*.json")) {
            for (Path file : files) {
                JsonElement content = StubServer.json(StubServer.DATA.relativize(file).toString());
                for (JsonElement item : content.getAsJsonObject().getAsJsonArray("items")) {
                    if (!item.getAsJsonObject().has("data")) continue;
                    for (JsonElement row : item.getAsJsonObject().getAsJsonArray("data"))
                        if (str(row.getAsJsonObject(), "tapAction").equalsIgnoreCase("InvalidateWithConfirmation")
                                && str(row.getAsJsonObject(), "id").equals(voucher)) return true;
                }
            }
        }
        return false;
    }

    // ------------------------------------------------------------------ users (also for ThirdParty)

    /** The user of users.json with this realm and login name when the password matches, else null. */
    static JsonObject checkLogin(String realm, String loginName, String password) throws IOException {
        for (JsonElement e : StubServer.json("users.json").getAsJsonArray()) {
            JsonObject u = e.getAsJsonObject();
            if (str(u, "Realm").equalsIgnoreCase(realm) && !loginName.isEmpty()
                    && str(u, "LoginName").equalsIgnoreCase(loginName) && str(u, "Password").equals(password)) return u;
        }
        return null;
    }

    static JsonObject userJson(JsonObject user) {
        JsonObject out = new JsonObject();
        for (String key : USER_KEYS) out.addProperty(key, str(user, key));
        return out;
    }

    // ------------------------------------------------------------------ helpers

    /** The realm's FotoStream (api/<realm>/streams.json), loaded once and then kept with its committed moments. */
    private static synchronized JsonObject fotoStream(String realm) throws IOException {
        if (!streams.containsKey(realm)) {
            JsonElement e = StubServer.json("api/" + realm + "/streams.json");
            if (e == null) return null;
            streams.put(realm, e.getAsJsonObject());
        }
        return streams.get(realm);
    }

    private static JsonObject newStream(JsonObject body) {
        JsonObject s = new JsonObject();
        String id = UUID.randomUUID().toString();
        String name = str(body, "streamname");
        for (String key : new String[]{"Title", "StreamName", "StreamInfo", "StreamInfotext", "LocationName"}) s.addProperty(key, name);
        s.addProperty("StreamId", id);
        s.addProperty("StreamType", "USER");
        s.addProperty("LocationId", id);
        s.addProperty("Lon", str(body, "lon"));
        s.addProperty("Lat", str(body, "lat"));
        for (String key : new String[]{"DistanceInMeter", "WritableFrom", "WritableTill", "City", "Country", "Street", "Zip",
                "ImagesLastUpload", "PreviewImg1", "PreviewImg2", "PreviewImg3", "PreviewImg4", "FacebookId"}) s.addProperty(key, "");
        for (String key : new String[]{"ImagesCurrent", "ImagesTotal", "RatingVotesSum", "RatingVotesCount"}) s.addProperty(key, "0");
        s.add("media", new JsonArray());
        s.addProperty("markedForDeleting", false);
        s.addProperty("haNewMoments", true);
        s.addProperty("Created", now());
        return s;
    }

    /** A stream coordinate, or null where the app treats it as no position (empty, "null", 0.0, 1.0, 1.1). */
    private static Double coordinate(String text) {
        double v = number(text, 0);
        return v == 0.0 || v == 1.0 || v == 1.1 ? null : v;
    }

    private static double distance(double lat1, double lon1, double lat2, double lon2) {
        double dLat = Math.toRadians(lat2 - lat1), dLon = Math.toRadians(lon2 - lon1);
        double a = Math.sin(dLat / 2) * Math.sin(dLat / 2)
                + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.sin(dLon / 2) * Math.sin(dLon / 2);
        return 6371000 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
    }

    private static void record(String kind, Req req, JsonObject body) throws IOException {
        JsonObject rec = body.deepCopy();
        rec.addProperty("Authorization", req.header("Authorization"));
        StubServer.record(kind, rec);
    }

    static String str(JsonObject o, String key) {
        JsonElement v = o == null ? null : o.get(key);
        return v == null || v.isJsonNull() ? "" : v.isJsonPrimitive() ? v.getAsString() : v.toString();
    }

    static double number(String text, double fallback) {
        try {
            return Double.parseDouble(text.trim());
        } catch (NumberFormatException e) {
            return fallback;
        }
    }

    private static String now() {
        SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.ROOT);
        f.setTimeZone(TimeZone.getTimeZone("UTC"));
        return f.format(new Date());
    }
}
