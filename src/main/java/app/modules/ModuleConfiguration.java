/*
 * Describes when a module class applies: it extends DeviceMatcher with an id, the module class and
 * an instrumentation flag, and gives configurations a total order. compareTo returns 0 only for
 * equal configurations. Otherwise it runs a chain of precedence tests and then falls back to mdm
 * ids, the id string and set comparisons; a negative result means this configuration sorts first.
 * equals and hashCode ignore the module class, which lets ModuleRegistry reject two classes whose
 * annotations yield the same configuration. The nested builder fills a DeviceMatcher.Builder and
 * wraps the built matcher with a null module class.
 */
package app.modules;

import com.google.common.base.Function;
import com.google.common.collect.Collections2;
import com.google.inject.AbstractModule;

import java.util.Arrays;
import java.util.Collections;
import java.util.EnumSet;
import java.util.Set;

import app.function.CurriedFunction;
import app.policy.DeviceMatcher;
import app.policy.DeviceModel;
import app.policy.DeviceModel2;
import app.policy.Vendor2;
import app.util2.SetComparators;
import app.stream.FluentStream;

public final class ModuleConfiguration extends DeviceMatcher implements Comparable<ModuleConfiguration> {

  /**
   * Included in equals and compared by hasSmallerId, so configurations with different ids never
   * compare equal.
   */
  private final String id;
  private final Class<? extends AbstractModule> moduleClass;
  /**
   * Configurations with this flag sort ahead of those without it; this is the first test in
   * compareByPrecedence.
   */
  private final boolean instrumentation;

  public ModuleConfiguration(final String id,
      final Class<? extends AbstractModule> moduleClass,
      final Set<Vendor2> vendors,
      final Set<DeviceModel2> requiredTypes,
      final Set<DeviceModel2> matchTypes,
      final boolean platformPermission,
      final boolean vendorOnly,
      final Set<DeviceModel2> afwReady,
      final boolean samsungLegacy,
      final int minPlatform,
      final int maxPlatform,
      final Set<DeviceModel> deviceModels,
      final boolean instrumentation,
      final int priority) {
    // All matching state lives in DeviceMatcher fields, which the comparison and equality methods
    // below read directly.
    super(vendors, requiredTypes, matchTypes, platformPermission, vendorOnly, afwReady, samsungLegacy,
        minPlatform, maxPlatform, deviceModels, priority);
    this.id = id;
    this.moduleClass = moduleClass;
    this.instrumentation = instrumentation;
  }

  /**
   * Read by ModuleConfigurationBuilder.copyFrom, together with instrumentationOf.
   */
  static String idOf(final ModuleConfiguration configuration) {
    return configuration.id;
  }

  static boolean instrumentationOf(final ModuleConfiguration configuration) {
    return configuration.instrumentation;
  }

  /**
   * Runs paired tests in a fixed order, and the first test that favours either side decides; -1
   * puts this configuration first. Each test is strict, so checking it both ways leaves 0 only
   * when neither side wins. The order is: instrumentation, limit, non-empty vendors,
   * requireCompliant, requireManaged, maxVersion, minVersion, highest mdm type of requiredTypes,
   * highest mdm id of matchTypes, non-empty device models, intersectTypes, requireTrusted.
   */
  private int compareByPrecedence(final ModuleConfiguration right) {

    // different kinds
    if (this.hasInstrumentationOnly(right)) {
      return -1;
    }
    if (right.hasInstrumentationOnly(this)) {
      return 1;
    }

    // different limit

    if (this.hasHigherPriority(right)) {
      // Example: with neither side instrumented, limit 5 against limit 3 returns -1 here, so the
      // higher limit sorts first.
      return -1;
    }
    if (right.hasHigherPriority(this)) {
      return 1;
    }

    // device or vendor specific versus platform-wide
    if (this.hasVendorOnly(right)) {
      return -1;
    }
    if (right.hasVendorOnly(this)) {
      return 1;
    }

    if (this.hasPlatformPermissionOnly(right)) {
      return -1;
    }
    if (right.hasPlatformPermissionOnly(this)) {
      return 1;
    }

    if (this.hasVendorOrPlatformPermissionOnly(right)) {
      return -1;
    }
    if (right.hasVendorOrPlatformPermissionOnly(this)) {
      return 1;
    }

    // put the higher minVersion at the beginning of the list
    if (this.hasHigherMinPlatform(right)) {
      return -1;
    }
    if (right.hasHigherMinPlatform(this)) {
      return 1;
    }

    // put the higher maxVersion at the beginning of the list
    if (this.hasHigherMaxPlatform(right)) {
      return -1;
    }
    if (right.hasHigherMaxPlatform(this)) {
      return 1;
    }

    if (this.hasHigherMaxMdmType(right)) {
      return -1;
    }
    if (right.hasHigherMaxMdmType(this)) {
      return 1;
    }

    if (this.hasHigherActiveMdmId(right)) {
      return -1;
    }
    if (right.hasHigherActiveMdmId(this)) {
      return 1;
    }

    if (this.hasDeviceModelsOnly(right)) {
      return -1;
    }
    if (right.hasDeviceModelsOnly(this)) {
      return 1;
    }

    // This is true when the intersectTypes of this configuration is a strict subset of the
    // other's, so the smaller set sorts first; equal sets fall through to the next test.
    if (this.hasSupersetOfAfwReady(right)) {
      return -1;
    }
    if (right.hasSupersetOfAfwReady(this)) {
      return 1;
    }

    if (this.hasSamsungLegacyOnly(right)) {
      return -1;
    }
    if (right.hasSamsungLegacyOnly(this)) {
      return 1;
    }

    // A 0 here sends compareTo on to compareByMdmIds.
    return 0;
  }

  /**
   * Breaks ties after precedence: the highest mdm id among requiredTypes comes first, then the
   * smaller id string. After that, SetComparators compares requiredTypes, matchTypes, vendors,
   * deviceModels and intersectTypes in turn.
   */
  private int compareByMdmIds(final ModuleConfiguration right) {
    // sort higher max(required) mdm id at the beginning of the list
    if (this.hasHigherMdmId(right)) {
      return -1;
    }
    if (right.hasHigherMdmId(this)) {
      return 1;
    }

    // sort smaller id at the beginning of the list
    if (this.hasSmallerId(right)) {
      // Example: the ids "alpha" and "beta" give -1 here, because "alpha" compares lower.
      return -1;
    }
    if (right.hasSmallerId(this)) {
      return 1;
    }
    final int compare = SetComparators.compare(requiredTypes, right.requiredTypes);
    if (compare != 0) {
      return compare;
    }
    final int compare1 = SetComparators.compare(matchTypes, right.matchTypes);
    if (compare1 != 0) {
      return compare1;
    }
    final int compare2 = SetComparators.compare(vendors, right.vendors);
    if (compare2 != 0) {
      return compare2;
    }
    final int compare3 = SetComparators.compare(deviceModels, right.deviceModels);
    if (compare3 != 0) {
      return compare3;
    }
    final int compare4 = SetComparators.compare(intersectTypes, right.intersectTypes);
    if (compare4 != 0) {
      return compare4;
    }
    return 0;
  }

  /**
   * Empty input gives Integer.MIN_VALUE, so any non-empty set whose highest mdm type is above that
   * value wins hasHigherMaxMdmType, and two empty sets tie.
   */
  private static int maxMdmType(final Set<DeviceModel2> mdms) {
    return mdms.isEmpty() ? Integer.MIN_VALUE :
        Collections.max(Collections2.transform(mdms, new Function<DeviceModel2, Integer>() {
          @Override
          public Integer apply(final DeviceModel2 input) {
            return input.getMdmType();
          }
        }));
  }

  /**
   * A null id counts as smaller than any non-null id; two nulls, or two equal ids, are smaller in
   * neither direction, so this step ties.
   */
  private boolean hasSmallerId(final ModuleConfiguration right) {
    final boolean result;

    if (this.id == null) {
      result = right.getId() != null;
    } else {
      result = right.getId() != null && !this.id.equals(right.getId()) && this.id.compareTo(right.getId()) < 0;
    }

    return result;
  }

  /**
   * Compares the highest mdm id in matchTypes; through maxMdmIdOf, an empty set counts as
   * Integer.MIN_VALUE.
   */
  private boolean hasHigherActiveMdmId(final ModuleConfiguration right) {
    return maxMdmIdOf(matchTypes) > maxMdmIdOf(right.getMatchTypes());
  }

  private boolean hasHigherMaxPlatform(final ModuleConfiguration right) {
    return minVersion > right.getMinVersion();
  }

  /**
   * Works like hasHigherActiveMdmId but over requiredTypes, and is used by compareByMdmIds rather
   * than by the precedence chain.
   */
  private boolean hasHigherMdmId(final ModuleConfiguration right) {
    return maxMdmIdOf(requiredTypes) > maxMdmIdOf(right.getRequiredTypes());
  }

  private boolean hasHigherMinPlatform(final ModuleConfiguration right) {
    return maxVersion > right.getMaxVersion();
  }

  private boolean hasHigherMaxMdmType(final ModuleConfiguration right) {
    return maxMdmType(requiredTypes) > maxMdmType(right.getRequiredTypes());
  }

  private boolean hasHigherPriority(final ModuleConfiguration right) {
    return limit > right.getLimit();
  }

  /**
   * True only when this side has device models and the other has none, so a configuration that
   * names models sorts before one that names none.
   */
  private boolean hasDeviceModelsOnly(final ModuleConfiguration right) {
    return right.getDeviceModels().isEmpty() && !deviceModels.isEmpty();
  }

  private boolean hasSupersetOfAfwReady(final ModuleConfiguration right) {
    return right.getIntersectTypes().containsAll(intersectTypes) && !intersectTypes.containsAll(right.getIntersectTypes());
  }

  /**
   * As with the other flag tests, this is true only when this side has the flag set and the other
   * does not.
   */
  private boolean hasPlatformPermissionOnly(final ModuleConfiguration right) {
    return requireCompliant && !right.isRequireCompliant();
  }

  private boolean hasSamsungLegacyOnly(final ModuleConfiguration right) {
    return requireTrusted && !right.isRequireTrusted();
  }

  private boolean hasVendorOrPlatformPermissionOnly(final ModuleConfiguration right) {
    return requireManaged && !right.isRequireManaged();
  }

  /**
   * An empty vendors set on the other side, against a non-empty one here, favours this
   * configuration.
   */
  private boolean hasVendorOnly(final ModuleConfiguration right) {
    return right.getVendors().isEmpty() && !vendors.isEmpty();
  }

  private boolean hasInstrumentationOnly(final ModuleConfiguration right) {
    return instrumentation && !right.isInstrumentation();
  }

  /**
   * Stays consistent with equals: it returns 0 only when equals holds, and a null argument throws
   * NullPointerException.
   */
  @SuppressWarnings("ConstantConditions")
  @Override
  public int compareTo(final ModuleConfiguration right) {

    if (right == null) {
      throw new NullPointerException("supplied instance of ModuleConfiguration is null");
    }
    // equal configurations
    if (this.equals(right)) {
      return 0;
    }

    // decide by precedence
    final int result = this.compareByPrecedence(right);
    if (result != 0) {
      return result;
    }
    // decide by mdm ids
    final int compareByMdmId = this.compareByMdmIds(right);
    if (compareByMdmId != 0) {
      return compareByMdmId;
    }

    // Reached only if every test ties while equals is false; it signals that the ordering cannot
    // separate the two configurations.
    throw new IllegalStateException("this line should be unreachable");
  }

  /**
   * Folds from Integer.MIN_VALUE and keeps the larger mdm id, so elements with mdm ids 3 and 7
   * give 7, and an empty set gives Integer.MIN_VALUE.
   */
  int maxMdmIdOf(final Set<DeviceModel2> mdms) {
    return FluentStream.of(mdms)
        .reduce(Integer.MIN_VALUE, new CurriedFunction<Integer, Integer, DeviceModel2>() {
          @Override
          public Integer apply(final Integer accumulator, final DeviceModel2 item) {
            return accumulator.compareTo(item.getMdmId()) > 0 ? accumulator : item.getMdmId();
          }
        });
  }

  public Class<? extends AbstractModule> getModuleClass() {
    return moduleClass;
  }

  public boolean isInstrumentation() {
    return instrumentation;
  }

  /**
   * Compares every DeviceMatcher field plus id and instrumentation, but not moduleClass.
   * ModuleRegistry therefore treats two module classes with identical annotations as one key and
   * throws.
   */
  @Override
  public boolean equals(Object o) {
    if (this == o) {
      return true;
    }
    if (o == null || getClass() != o.getClass()) {
      return false;
    }

    final ModuleConfiguration that = (ModuleConfiguration) o;

    if (minVersion != that.minVersion) {
      return false;
    }
    if (maxVersion != that.maxVersion) {
      return false;
    }
    if (limit != that.limit) {
      return false;
    }
    if (requireCompliant != that.requireCompliant) {
      return false;
    }
    if (requireManaged != that.requireManaged) {
      return false;
    }
    if (intersectTypes != null ? !intersectTypes.equals(that.intersectTypes) : that.intersectTypes != null) {
      return false;
    }
    if (requireTrusted != that.requireTrusted) {
      return false;
    }
    if (id != null ? !id.equals(that.id) : that.id != null) {
      return false;
    }
    if (requiredTypes != null ? !requiredTypes.equals(that.requiredTypes) : that.requiredTypes != null) {
      return false;
    }
    if (matchTypes != null ? !matchTypes.equals(that.matchTypes) : that.matchTypes != null) {
      return false;
    }
    if (vendors != null ? !vendors.equals(that.vendors) : that.vendors != null) {
      return false;
    }
    if (deviceModels != null ? !deviceModels.equals(that.deviceModels) : that.deviceModels != null) {
      return false;
    }
    return instrumentation == that.instrumentation;
  }

  public String getId() {
    return id;
  }

  /**
   * Mixes the same fields as equals, so equal configurations hash alike as keys in the
   * ModuleRegistry map.
   */
  @Override
  public int hashCode() {
    int result = id != null ? id.hashCode() : 0;
    result = 31 * result + (vendors != null ? vendors.hashCode() : 0);
    result = 31 * result + (requiredTypes != null ? requiredTypes.hashCode() : 0);
    result = 31 * result + (matchTypes != null ? matchTypes.hashCode() : 0);
    result = 31 * result + (requireCompliant ? 1 : 0);
    result = 31 * result + (requireManaged ? 1 : 0);
    result = 31 * result + (intersectTypes != null ? intersectTypes.hashCode() : 0);
    result = 31 * result + (requireTrusted ? 1 : 0);
    result = 31 * result + maxVersion;
    result = 31 * result + limit;
    result = 31 * result + minVersion;
    result = 31 * result + (deviceModels != null ? deviceModels.hashCode() : 0);
    result = 31 * result + (instrumentation ? 1 : 0);
    return result;
  }

  @Override
  public String toString() {
    return "ModuleConfiguration{" + "id='" + id + '\'' + ", moduleClass=" + moduleClass + ", vendor=" + this.vendors +
        ", mdms=" + requiredTypes + ", activeOrDormantMdms=" + matchTypes + ", deviceModels=" + deviceModels +
        ", platformPermissionsRequired=" + requireCompliant + ", vendorOrPlatformPermissionsRequired=" +
        requireManaged +
        ", afwReady=" + intersectTypes + ", samsungLegacy=" + requireTrusted + ", minPlatform=" + maxVersion +
        ", maxPlatform=" + minVersion + ", priority=" + limit + ", instrumentation=" + instrumentation + '}';
  }

  /**
   * Copies all matching state from an existing DeviceMatcher; the builder calls this with a null
   * module class.
   */
  public ModuleConfiguration(final DeviceMatcher deviceMatcher, final String id,
      final Class<? extends AbstractModule> moduleClass,
      final boolean instrumentation) {
    super(deviceMatcher);
    this.id = id;
    this.moduleClass = moduleClass;
    this.instrumentation = instrumentation;
  }

  /**
   * Fills a DeviceMatcher.Builder step by step and keeps id and instrumentation itself; every with
   * or require method returns this, so calls can be chained.
   */
  public static class ModuleConfigurationBuilder {

    private final DeviceMatcher.Builder configBuilder = new DeviceMatcher.Builder();
    private String id;
    private boolean instrumentation;

    public ModuleConfigurationBuilder() {
    }

    public ModuleConfigurationBuilder withMdms(final DeviceModel2... mdms) {
      configBuilder.addRequiredTypesArray(mdms);
      return this;
    }

    /**
     * The result has a null module class and, unless copyFrom ran first, a null id.
     */
    public ModuleConfiguration build() {
      final DeviceMatcher deviceMatcher = configBuilder.build();
      return new ModuleConfiguration(deviceMatcher, id, null, instrumentation);
    }

    /**
     * Same as build, but with the fixed id "test-id".
     */
    public ModuleConfiguration buildForTest() {
      final DeviceMatcher deviceMatcher = configBuilder.build();
      return new ModuleConfiguration(deviceMatcher, "test-id", null, instrumentation);
    }

    /**
     * Overwrites the matcher fields, id and instrumentation with those of the given configuration;
     * the module class is not copied, because build always passes null.
     */
    public ModuleConfigurationBuilder copyFrom(final ModuleConfiguration configuration) {

      configBuilder.copyFrom(configuration);
      id = ModuleConfiguration.idOf(configuration);
      instrumentation = ModuleConfiguration.instrumentationOf(configuration);

      return this;
    }

    public ModuleConfigurationBuilder withActiveOrDormantMdms(final DeviceModel2... mdms) {
      configBuilder.setMatchTypes(mdms);
      return this;
    }

    public ModuleConfigurationBuilder withAfwReady(final DeviceModel2... mdms) {
      // EnumSet.copyOf throws IllegalArgumentException when this is called with no arguments,
      // since the list is then empty.
      configBuilder.setIntersectTypes(EnumSet.copyOf(Arrays.asList(mdms)));
      return this;
    }

    /**
     * The flag can be turned back off only through copyFrom from a configuration without
     * instrumentation.
     */
    public ModuleConfigurationBuilder enableInstrumentation() {
      this.instrumentation = true;
      return this;
    }

    public ModuleConfigurationBuilder withMinPlatform(final int minVersion) {
      configBuilder.setMinVersion(minVersion);
      return this;
    }

    public ModuleConfigurationBuilder withPlatformPermissions(final DeviceModel2... mdmTypes) {
      configBuilder.setRequiredTypesVarargs(mdmTypes);
      return this;
    }

    public ModuleConfigurationBuilder withPriority(final int maxVersion) {
      configBuilder.setMaxVersion(maxVersion);
      return this;
    }

    public ModuleConfigurationBuilder withDeviceModels(final DeviceModel... deviceModels) {
      configBuilder.setDeviceModels(deviceModels);
      return this;
    }

    public ModuleConfigurationBuilder withMaxPlatform(final int limit) {
      configBuilder.setLimit(limit);
      return this;
    }

    public ModuleConfigurationBuilder requirePlatformPermissions() {
      configBuilder.requireCompliant();
      return this;
    }

    public ModuleConfigurationBuilder requireVendorOnly() {
      configBuilder.requireManaged();
      return this;
    }

    public ModuleConfigurationBuilder requireSamsungLegacy() {
      configBuilder.requireTrusted();
      return this;
    }

    public ModuleConfigurationBuilder withVendors(final Vendor2... vendors) {
      configBuilder.setVendors(vendors);
      return this;
    }
  }
}
