/*
 * Shows a property image inside a frame layout that stacks a progress bar and an image view taken
 * from its own inflated layout. Callers use loadMedia, which sends null media to a fixed logo and
 * any other media to loadUrl by its url. Picasso fetches the URL into the image view and hides the
 * progress bar only on success; the empty onError leaves the bar as it is.
 */
package com.ca.carealestate.views

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.ProgressBar
import com.ca.carealestate.R
import com.ca.carealestate.models.Media
import com.squareup.picasso.Picasso

class CustomImageView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyle: Int = 0, defStyleRes: Int = 0
) : FrameLayout(context, attrs, defStyle, defStyleRes) {

    init {
        // Attaching to this view makes the inflated progress bar and image view its children, so
        // every later findViewById here finds them.
        LayoutInflater.from(context).inflate(R.layout.custom_image_view, this, true)
    }

    fun loadMedia(media: Media?) {
        if (media == null) {
            findViewById<ProgressBar>(R.id.customImageView_progressBar).visibility = View.INVISIBLE
            findViewById<ImageView>(R.id.customImageView_imageView).setImageResource(R.mipmap.logo)
            // CENTER_INSIDE scales the logo down to fit the frame without cropping it.
            findViewById<ImageView>(R.id.customImageView_imageView).scaleType = ImageView.ScaleType.CENTER_INSIDE
        }
        else {
            loadUrl(media.url)
        }
    }

    fun loadUrl(url: String) {
        // The bar is shown before the request starts and only the success callback below hides it
        // again.
        findViewById<ProgressBar>(R.id.customImageView_progressBar).visibility = View.VISIBLE
        Picasso.get().load(url).into(findViewById<ImageView>(R.id.customImageView_imageView), object: com.squareup.picasso.Callback {
            override fun onSuccess() {
                findViewById<ProgressBar>(R.id.customImageView_progressBar).visibility = View.INVISIBLE
            }
            override fun onError(e: Exception) {}
        })
    }

}
