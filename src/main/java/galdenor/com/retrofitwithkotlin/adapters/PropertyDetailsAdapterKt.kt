/*
 * Sets the JVM class name used for this file's top-level declarations.
 */
@file:JvmName("PropertyDetailsAdapterKt")

package galdenor.com.retrofitwithkotlin.adapters

import android.widget.ImageButton

private fun ImageButton.setOnClickListener() {
    TODO("not implemented")
}
