package framework.base

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.preference.PreferenceManager
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.gson.Gson
import com.squareup.picasso.Picasso
import framework.base.constant.AppTheme
import framework.base.fragment.ImageFragment
import framework.base.model.MyPhotoData
import framework.base.rest.Model
import framework.base.util.GridSpacingItemDecoration
import framework.helper.dpToPx
import java.io.File

/**
 * The user's own photos, as stored by the upload step in the pref photo_list (thumbnails in images_thumb/, full
 * images in images_full/). A tap opens the photo in the image viewer (DetailActivity + ImageFragment, STORAGE).
 */
class MyPhotoActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_my_photo)
        setSupportActionBar(findViewById<Toolbar>(R.id.toolbar))
        supportActionBar?.setTitle(R.string.own_moments)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        val primaryColor = ConfigChain(this).load(ConfigChain.APPTHEME).getMap(AppTheme.THEMEDEFAULTS).getColor(AppTheme.PRIMARYCOLOR)
        setBackgroundColor(findViewById<Toolbar>(R.id.toolbar), primaryColor)
        setStatusBarBackgroundColor(window, primaryColor)

        val json = PreferenceManager.getDefaultSharedPreferences(this).getString("photo_list", "")!!
        val photos = if (json.isEmpty()) ArrayList() else Gson().fromJson(json, MyPhotoData.MyPhotoList::class.java).items

        val recyclerView = findViewById<RecyclerView>(R.id.recyclerViewMyPhoto)
        recyclerView.layoutManager = GridLayoutManager(this, 3)
        recyclerView.addItemDecoration(GridSpacingItemDecoration(3, dpToPx(4), false))
        recyclerView.adapter = PhotoAdapter(photos) { photo ->
            startActivity(Intent(this, DetailActivity::class.java)
                .putExtra("fragment", ImageFragment::class.java)
                .putExtra("type", ImageFragment.STORAGE)
                .putExtra("data", Gson().toJson(Model.Image(photo.name)))
                .putExtra("title", photo.comment))
        }
    }

    override fun onSupportNavigateUp(): Boolean {
        finish()
        return true
    }

    /** One thumbnail a photo, read from the app's images_thumb directory. */
    class PhotoAdapter(private val items: List<MyPhotoData.MyPhoto>, private val listener: (MyPhotoData.MyPhoto) -> Unit) : RecyclerView.Adapter<PhotoAdapter.ViewHolder>() {
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder =
            ViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_fotodetails, parent, false))

        override fun getItemCount(): Int = items.size

        override fun onBindViewHolder(holder: ViewHolder, position: Int) {
            val imageView = holder.itemView.findViewById<ImageView>(R.id.imageViewFotoDetails)
            val thumb = File(imageView.context.getDir("images_thumb", Context.MODE_PRIVATE), items[position].name)
            Picasso.get().load(thumb).centerCrop().fit().error(R.drawable.nothumbs).placeholder(R.drawable.image_placeholder).into(imageView)
            imageView.setOnClickListener { listener(items[position]) }
        }

        class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)
    }
}
