/*
 * Mirrors the nesting of an Instagram profile JSON response, from graphql.user down to each
 * timeline post. Property names keep the snake_case JSON keys so a converter can match them by
 * name.
 */
package framework.base.rest

/**
 * Description: Instagram profile JSON models
 */
object InstagramModel {
    data class InstagramStream(
        val graphql: InstagramStreamGraph
    )

    data class InstagramStreamGraph(
        val user: InstagramUser
    )

    data class InstagramUser(
        val edge_owner_to_timeline_media: Media
    )

    data class Media(
        val edges: List<MediaEdge>
    )

    /**
     * Each post is reached through an edge, so the first one is
     * user.edge_owner_to_timeline_media.edges[0].node.
     */
    data class MediaEdge(
        val node: ImageItem
    )

    data class ImageItem(
        val id: String = "",
        val edge_liked_by: Count,
        val edge_media_to_comment: Count,
        val edge_media_to_caption: Caption,
        val thumbnail_scr: String = "",
        val display_url: String = ""
    )

    data class Caption(
        val edges: List<CaptionEdge>
    )

    data class Count(
        val count: String = ""
    )

    data class Description(
        val text: String = ""
    )

    data class CaptionEdge(
        val node: Description
    )
}
