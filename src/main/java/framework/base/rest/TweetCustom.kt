/*
 * Pairs a Twitter SDK Tweet with a mutable integer TYPE, initially 0.
 */
package framework.base.rest

import com.twitter.sdk.android.core.models.Tweet

class TweetCustom(
        val tweet: Tweet
) {
    var TYPE = 0
}
