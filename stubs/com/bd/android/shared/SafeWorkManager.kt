// Stand-in for a part of the antivirus SDK that the agent's copy of it lacks: the work manager, set up with its defaults if the app has not done so.
package com.bd.android.shared

import android.content.Context
import androidx.work.Configuration
import androidx.work.WorkManager

fun getSafeWMInstance(context: Context): WorkManager =
    try {
        WorkManager.getInstance(context)
    } catch (e: IllegalStateException) {
        WorkManager.initialize(context, Configuration.Builder().build())
        WorkManager.getInstance(context)
    }
