/*
 * Type literal naming the framework loading status class, used as the binding target in
 * PlatformServiceStatusModule.
 */
package lockdown;

import com.google.inject.TypeLiteral;

public final class ZebraStatusType extends TypeLiteral<ZebraMxLoadingStatus> {}
