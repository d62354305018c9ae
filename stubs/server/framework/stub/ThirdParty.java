/*
 * Stub backend, part 2: the third-party servers the app's code names, answered in their own wire formats from the data
 * under stubs/server/data: team data (apihub.sams-server.de:9080, www.teamstats.example; teams/),
 * login check and ticket check of the partner sites (users.json), Vimeo (vimeo/videos.json, Bearer token checked),
 * Facebook Graph pages, posts and pictures (facebook/<page>.json), Instagram profiles (instagram/<account>.json) and
 * the Twitter v1.1 timeline and search (twitter/tweets.json). Routes: see StubServer.
 */
package framework.stub;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import framework.stub.StubServer.Reply;
import framework.stub.StubServer.Req;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import static framework.stub.Backend.str;

final class ThirdParty {
    private ThirdParty() {
    }

    /** GET …/get/<teamId> or api-teamdetails.php?teamid=: one team with its players. */
    static Reply team(Req req) throws IOException {
        String id = req.match.groupCount() > 0 ? req.group(1) : req.query("teamid");
        JsonElement team = id.matches("[\\w-]+") ? StubServer.json("teams/" + id + ".json") : null;
        return team == null ? Reply.error(404, "no team " + id) : Reply.json(team);
    }

    /** POST api/api-logincheck.php {realm,LoginName,Password}: the user, or 401 for bad credentials. */
    static Reply loginCheck(Req req) throws IOException {
        JsonObject body = req.json();
        JsonObject user = Backend.checkLogin(str(body, "realm"), str(body, "LoginName"), str(body, "Password"));
        JsonObject rec = new JsonObject();
        rec.addProperty("host", req.host);
        rec.addProperty("LoginName", str(body, "LoginName"));
        rec.addProperty("accepted", user != null);
        StubServer.record("logincheck", rec);
        return user == null ? Reply.error(401, "wrong login name or password") : Reply.json(Backend.userJson(user));
    }

    /** GET api/api-ticketcheck.php?u=<userId>&v=<movieId>: 200 only when that user holds a ticket for that movie. */
    static Reply ticketCheck(Req req) throws IOException {
        String user = req.query("u"), movie = req.query("v");
        if (user.isEmpty() || movie.isEmpty()) return Reply.error(400, "u and v are required");
        boolean valid = false;
        for (JsonElement e : StubServer.json("users.json").getAsJsonArray()) {
            JsonObject u = e.getAsJsonObject();
            if (str(u, "UserId").equals(user) && u.has("Tickets"))
                for (JsonElement t : u.getAsJsonArray("Tickets")) valid |= t.getAsString().equals(movie);
        }
        JsonObject out = new JsonObject();
        out.addProperty("user", user);
        out.addProperty("movie", movie);
        out.addProperty("valid", valid);
        return Reply.json(valid ? 200 : 403, out);
    }

    /** GET api.vimeo.com/videos/<id> with Authorization: Bearer <token>: the video with its files. */
    static Reply vimeoVideo(Req req) throws IOException {
        JsonObject vimeo = StubServer.json("vimeo/videos.json").getAsJsonObject();
        String auth = req.header("Authorization");
        boolean known = false;
        for (JsonElement t : vimeo.getAsJsonArray("tokens")) known |= auth.equals("Bearer " + t.getAsString());
        if (!known) return Reply.error(401, "A valid user token must be passed.");
        JsonElement video = vimeo.getAsJsonObject("videos").get(req.group(1));
        return video == null ? Reply.error(404, "The requested video couldn't be found.") : Reply.json(video);
    }

    /** GET graph.facebook.com/<page>?access_token=: {name,id}. */
    static Reply facebookPage(Req req) throws IOException {
        JsonObject page = facebook(req);
        if (page.has("error")) return graphError(page);
        JsonObject out = new JsonObject();
        out.addProperty("name", str(page, "name"));
        out.addProperty("id", str(page, "id"));
        return Reply.json(out);
    }

    /** GET graph.facebook.com/<page>/posts?fields=…&access_token=: {data:[posts with the asked fields]}. */
    static Reply facebookPosts(Req req) throws IOException {
        JsonObject page = facebook(req);
        if (page.has("error")) return graphError(page);
        List<String> fields = req.query("fields").isEmpty() ? null : Arrays.asList(req.query("fields").split(","));
        JsonArray data = new JsonArray();
        // The whole posts list comes back in one reply, with no limit and no paging object,
        // whereas the Graph API pages such lists.
        for (JsonElement e : page.getAsJsonArray("posts")) {
            JsonObject post = new JsonObject();
            for (String key : e.getAsJsonObject().keySet())
                if (fields == null || fields.contains(key)) post.add(key, e.getAsJsonObject().get(key));
            data.add(post);
        }
        JsonObject out = new JsonObject();
        out.add("data", data);
        return Reply.json(out);
    }

    /** GET graph.facebook.com/<page>/picture: redirects to the page's picture, as the Graph API does. */
    static Reply facebookPicture(Req req) throws IOException {
        JsonObject page = facebook(req);
        return page.has("error") ? graphError(page) : Reply.redirect(str(page, "picture"));
    }

    private static JsonObject facebook(Req req) throws IOException {
        JsonObject error = new JsonObject();
        if (req.query("access_token").isEmpty()) {
            error.addProperty("message", "An access token is required to request this resource.");
            error.addProperty("code", 104);
        } else {
            JsonElement page = req.group(1).matches("[\\w.-]+") ? StubServer.json("facebook/" + req.group(1) + ".json") : null;
            if (page != null) return page.getAsJsonObject();
            error.addProperty("message", "(#803) Some of the aliases you requested do not exist: " + req.group(1));
            error.addProperty("code", 803);
        }
        error.addProperty("type", "OAuthException");
        JsonObject out = new JsonObject();
        out.add("error", error);
        return out;
    }

    private static Reply graphError(JsonObject error) {
        return Reply.json(error.getAsJsonObject("error").get("code").getAsInt() == 104 ? 400 : 404, error);
    }

    /** GET www.instagram.com/<account>/?__a=1: the profile JSON with its timeline media. */
    static Reply instagram(Req req) throws IOException {
        if (!req.query("__a").equals("1")) return Reply.error(404, "only ?__a=1 is served");
        JsonElement profile = req.group(1).matches("[\\w.]+") ? StubServer.json("instagram/" + req.group(1) + ".json") : null;
        return profile == null ? Reply.error(404, "no account " + req.group(1)) : Reply.json(profile);
    }

    /** GET 1.1/statuses/user_timeline.json?screen_name=&count=: the user's tweets, newest first. */
    static Reply twitterTimeline(Req req) throws IOException {
        // No Authorization header is read here or in the search, unlike Twitter's v1.1 API, which
        // rejects calls without OAuth credentials.
        String name = req.query("screen_name").replaceFirst("^@", "");
        int count = count(req.query("count"), 20, 200);
        JsonArray out = new JsonArray();
        for (JsonObject t : tweets(null))
            if (str(t.getAsJsonObject("user"), "screen_name").equalsIgnoreCase(name) && out.size() < count) out.add(t);
        // A screen name is known only through its tweets, so an account with none gets error 34
        // here, where Twitter answers an existing account with an empty array.
        if (out.size() == 0) {
            JsonObject error = new JsonObject(), body = new JsonObject();
            error.addProperty("code", 34);
            error.addProperty("message", "Sorry, that page does not exist.");
            body.add("errors", new JsonArray());
            body.getAsJsonArray("errors").add(error);
            return Reply.json(404, body);
        }
        return Reply.json(out);
    }

    /** GET 1.1/search/tweets.json?q=a OR b&count=: {statuses:[tweets whose text has any term], search_metadata}. */
    static Reply twitterSearch(Req req) throws IOException {
        String q = req.query("q").trim();
        if (q.isEmpty()) return Reply.error(400, "q is required");
        List<String> terms = Arrays.asList(q.toLowerCase(Locale.ROOT).split("\\s+or\\s+"));
        int count = count(req.query("count"), 15, 100);
        JsonArray statuses = new JsonArray();
        for (JsonObject t : tweets(terms)) if (statuses.size() < count) statuses.add(t);
        JsonObject meta = new JsonObject();
        meta.addProperty("query", q);
        meta.addProperty("count", statuses.size());
        JsonObject out = new JsonObject();
        out.add("statuses", statuses);
        out.add("search_metadata", meta);
        return Reply.json(out);
    }

    /** All tweets newest first (by id), or those whose text holds one of the terms when terms are given. */
    private static List<JsonObject> tweets(List<String> terms) throws IOException {
        List<JsonObject> all = new ArrayList<>();
        for (JsonElement e : StubServer.json("twitter/tweets.json").getAsJsonArray()) {
            JsonObject t = e.getAsJsonObject();
            String text = str(t, "text").toLowerCase(Locale.ROOT);
            boolean hit = terms == null;
            // Terms match as plain substrings, so "cat" also hits "category", unlike Twitter
            // search, which matches whole words.
            if (terms != null) for (String term : terms) hit |= text.contains(term.trim());
            if (hit) all.add(t);
        }
        all.sort((a, b) -> Long.compare(b.get("id").getAsLong(), a.get("id").getAsLong()));
        return all;
    }

    private static int count(String text, int fallback, int max) {
        return Math.max(1, Math.min(max, (int) Backend.number(text, fallback)));
    }
}
