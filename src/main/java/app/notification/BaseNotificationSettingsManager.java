/*
 * Shared base for notification settings managers that turns package names into package info
 * objects that all carry the same blocked flag.
 */
package app.notification;

import java.util.Collection;
import java.util.List;

import app.stream.FluentStream;

import net.quaritor.mobicontrol.mdmproxy.lava.notification.NotificationPackageInfo;

abstract class BaseNotificationSettingsManager implements NotificationSettingsManager {

    /**
     * Wraps each name in a NotificationPackageInfo with the given blocked value and collects the
     * results into a list.
     */
    protected List<NotificationPackageInfo> toPackageInfos(final Collection<String> packageNames, final boolean blocked) {
        return FluentStream.from(packageNames).transform(packageName -> new NotificationPackageInfo(packageName, blocked)).toList();
    }
}
