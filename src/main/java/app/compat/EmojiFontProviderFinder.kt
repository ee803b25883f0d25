/*
 * Finds a content provider that answers the emoji font intent and belongs to a system app, and
 * wraps its authority in a FontRequestWorker.
 */
package app.compat

import android.content.Context
import android.content.Intent
import android.content.pm.ApplicationInfo
import app.emoji.FontProviderCallbackHolder
import app.emoji.FontRequestWorker

object EmojiFontProviderFinder {
    class Config(val loader: FontProviderCallbackHolder)

    /** The content provider of a system app that answers the emoji font intent, or null. */
    fun find(context: Context): Config? {
        /**
         * Providers from non-system apps are skipped, and when none is left the result is null.
         */
        val provider = context.packageManager
            .queryIntentContentProviders(Intent("androidx.content.action.LOAD_EMOJI_FONT"), 0)
            .map { it.providerInfo }
            .firstOrNull { it.applicationInfo.flags and ApplicationInfo.FLAG_SYSTEM != 0 } ?: return null
        return Config(FontRequestWorker(context, provider.authority))
    }
}
