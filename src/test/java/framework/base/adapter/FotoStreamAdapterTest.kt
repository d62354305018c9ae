/*
 * Builds FotoStreamAdapter cells directly, without a screen, and checks two things. First, a user
 * stream's stars follow the showRating attribute. Second, an ad whose preview names a drawable the
 * app lacks still binds, leaving its image view empty.
 */
package framework.base.adapter

import android.view.View
import android.widget.ImageView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import framework.base.R
import framework.base.rest.Model
import framework.base.view.ratingbar.CustomRatingBar
import framework.helper.Attributes
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/** The stream list's cells: the stars following Ratings.Enabled; an ad's preview names a bundled drawable. */
@RunWith(RobolectricTestRunner::class)
class FotoStreamAdapterTest {

    /**
     * A stream of the given type with enough rating, image count and upload fields for its cell to
     * bind.
     */
    private fun stream(type: String) = Model.ServerStream(streamType = type, streamName = type, imagesTotal = "1",
        ratingVotesSum = "8", ratingVotesCount = "2", imagesLastUpload = "2019-09-14T20:30:00")

    @Test
    fun userStreamStars_shownWithRatingsOn_hiddenWithRatingsOff() {
        // The parent list with a layout manager that createViewHolder inflates the cells into.
        val parent = RecyclerView(RuntimeEnvironment.getApplication()).apply { layoutManager = LinearLayoutManager(context) }
        fun starsVisibility(showRating: Boolean): Int {
            // The adapter takes the streams, the attributes and a click handler, which is a no-op
            // here.
            val adapter = FotoStreamAdapter(listOf(stream("USER")), Attributes().apply { this.showRating = showRating }) {}
            val holder = adapter.createViewHolder(parent, adapter.getItemViewType(0))
            adapter.bindViewHolder(holder, 0)
            return holder.itemView.findViewById<CustomRatingBar>(R.id.ratingbar).visibility
        }
        // With showRating true the stars are VISIBLE; with false they are GONE, not just
        // INVISIBLE.
        assertEquals(listOf(View.VISIBLE, View.GONE), listOf(starsVisibility(true), starsVisibility(false)))
    }

    @Test
    fun adWhosePreviewIsNotBundled_bindsWithoutImage() {
        val parent = RecyclerView(RuntimeEnvironment.getApplication()).apply { layoutManager = LinearLayoutManager(context) }
        val adapter = FotoStreamAdapter(listOf(Model.ServerStream(streamType = "AD", previewImg1 = "not_bundled")), Attributes()) {}
        val holder = adapter.createViewHolder(parent, adapter.getItemViewType(0))
        adapter.bindViewHolder(holder, 0)
        // Binding does not fail, and the ad's image view is left without a drawable.
        assertEquals(null, holder.itemView.findViewById<ImageView>(R.id.imageViewAd).drawable)
    }
}
