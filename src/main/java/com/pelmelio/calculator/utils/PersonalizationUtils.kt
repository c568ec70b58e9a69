/*
 * Applies one typeface, chosen from the font index in Settings, to every Button, EditText and
 * TextView in a view tree. personalize descends into nested ViewGroups, and getTypeface loads the
 * matching font resource.
 */
package com.pelmelio.calculator.utils

import android.content.Context
import android.graphics.Typeface
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import androidx.core.content.res.ResourcesCompat
import com.pelmelio.calculator.R

object PersonalizationUtils {

    /**
     * Recursion reaches views at any depth. getTypeface runs once for each matching leaf, so the
     * setting is read again for each view.
     */
    fun personalize(viewGroup: ViewGroup): Unit = with(viewGroup) {
        for (i in 0 until childCount) {
            val v = getChildAt(i)
            if (v is ViewGroup) {
                personalize(v)
            } else {
                if (v is Button) {
                    v.typeface = getTypeface(context)
                } else if (v is EditText) {
                    v.typeface = getTypeface(context)
                } else if (v is TextView) {
                    v.typeface = getTypeface(context)
                }
            }
        }
    }

    private fun getTypeface(context: Context): Typeface? {
        // Index 0 and 1 each pick their own font, and any other stored value falls to the third.
        // The result may be null, as ResourcesCompat.getFont's return type allows.
        return when (Settings.getFont()) {
            0 -> {
                ResourcesCompat.getFont(context, R.font.segoeuil)
            }
            1 -> {
                ResourcesCompat.getFont(context, R.font.segoeui)
            }
            else -> {
                ResourcesCompat.getFont(context, R.font.seguibl)
            }
        }
    }
}
