@file:JvmName("ImageLoad")

package configs

import android.widget.ImageView
import androidx.annotation.DrawableRes
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions

/** Loads the image at [url] into this view through Glide: [size] px square when above 0, with [placeholder] and [error] images when given. */
fun ImageView.load(url: String?, @DrawableRes placeholder: Int? = null, @DrawableRes error: Int? = null, size: Int = 0) {
    var options = RequestOptions()
    placeholder?.let { options = options.placeholder(it) }
    error?.let { options = options.error(it) }
    // A size of 0 or less leaves the sizing to Glide.
    if (size > 0) options = options.override(size)
    Glide.with(this).load(url).apply(options).into(this)
}

/**
 * Java sees no default arguments here, so Java callers pass all five.
 */
@JvmName("loadInto")
fun load(view: ImageView, url: String?, @DrawableRes placeholder: Int? = null, @DrawableRes error: Int? = null, size: Int = 0) =
    view.load(url, placeholder, error, size)

/** Shows the drawable [res] in this view. */
fun ImageView.load(@DrawableRes res: Int) = setImageResource(res)

/**
 * Lets Java callers load a drawable by resource id.
 */
@JvmName("loadResInto")
fun load(view: ImageView, @DrawableRes res: Int) = view.load(res)
