// Stand-in for Twitter Kit's BasicTimelineFilter (Twitter Kit is not served on Maven Central):
// only the members this app uses; drops tweets that contain one of the keywords, hashtags
// or links of its FilterValues, mention one of its handles or are written by one.
package com.twitter.sdk.android.tweetui;

import com.twitter.sdk.android.core.models.Tweet;

import java.net.URI;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class BasicTimelineFilter implements TimelineFilter {
    private static final Pattern HASHTAG = Pattern.compile("#([\\p{L}\\p{N}_]+)");
    private static final Pattern MENTION = Pattern.compile("@(\\w+)");
    private static final Pattern LINK = Pattern.compile("(?i)\\bhttps?://\\S+");

    private final List<Pattern> keywords = new ArrayList<>();
    private final Set<String> hashtags = new HashSet<>();
    private final Set<String> handles = new HashSet<>();
    private final Set<String> hosts = new HashSet<>();

    public BasicTimelineFilter(FilterValues filterValues) {
        if (filterValues.keywords != null) {
            for (String keyword : filterValues.keywords) {
                // whole words or phrases, any case
                keywords.add(Pattern.compile("(?<![\\p{L}\\p{N}_])" + Pattern.quote(keyword.trim()) + "(?![\\p{L}\\p{N}_])",
                        Pattern.CASE_INSENSITIVE | Pattern.UNICODE_CASE));
            }
        }
        if (filterValues.hashtags != null) {
            for (String hashtag : filterValues.hashtags) {
                hashtags.add(normalize(hashtag, "#"));
            }
        }
        if (filterValues.handles != null) {
            for (String handle : filterValues.handles) {
                handles.add(normalize(handle, "@"));
            }
        }
        if (filterValues.urls != null) {
            for (String url : filterValues.urls) {
                String value = url.trim().toLowerCase(Locale.ROOT);
                String host = value.contains("://") ? hostOf(value) : value.split("/", 2)[0];
                if (host != null && !host.isEmpty()) {
                    hosts.add(stripWww(host));
                }
            }
        }
    }

    @Override
    public List<Tweet> filter(List<Tweet> tweets) {
        List<Tweet> kept = new ArrayList<>();
        for (Tweet tweet : tweets) {
            if (!matches(tweet) && (tweet.retweetedStatus == null || !matches(tweet.retweetedStatus))) {
                kept.add(tweet);
            }
        }
        return kept;
    }

    private boolean matches(Tweet tweet) {
        if (tweet.user != null && tweet.user.screenName != null
                && handles.contains(normalize(tweet.user.screenName, "@"))) {
            return true;
        }
        String text = tweet.text;
        if (text == null) {
            return false;
        }
        for (Pattern keyword : keywords) {
            if (keyword.matcher(text).find()) {
                return true;
            }
        }
        Matcher hashtag = HASHTAG.matcher(text);
        while (hashtag.find()) {
            if (hashtags.contains(hashtag.group(1).toLowerCase(Locale.ROOT))) {
                return true;
            }
        }
        Matcher mention = MENTION.matcher(text);
        while (mention.find()) {
            if (handles.contains(mention.group(1).toLowerCase(Locale.ROOT))) {
                return true;
            }
        }
        Matcher link = LINK.matcher(text);
        while (link.find()) {
            String host = hostOf(link.group());
            if (host == null) {
                continue;
            }
            host = stripWww(host.toLowerCase(Locale.ROOT));
            for (String blocked : hosts) {
                if (host.equals(blocked) || host.endsWith("." + blocked)) {
                    return true;
                }
            }
        }
        return false;
    }

    private static String normalize(String value, String prefix) {
        String v = value.trim().toLowerCase(Locale.ROOT);
        return v.startsWith(prefix) ? v.substring(prefix.length()) : v;
    }

    private static String stripWww(String host) {
        return host.startsWith("www.") ? host.substring(4) : host;
    }

    private static String hostOf(String link) {
        try {
            return new URI(link).getHost();
        } catch (URISyntaxException e) {
            return null;
        }
    }
}
