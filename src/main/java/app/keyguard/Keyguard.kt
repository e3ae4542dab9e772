package app.keyguard

import android.app.KeyguardManager
import app.util2.KeyguardUtils

/** Whether the lock screen is showing and locked. */
fun KeyguardManager.isOnLockscreen(): Boolean = KeyguardUtils.isKeyguardLocked(this)
