/*
 * Turns the annotations on a module class into a ModuleConfiguration by reflection, with one
 * reader per annotation. Array-valued annotations become EnumSets, or a shared unmodifiable empty
 * set when the annotation is absent or empty. Marker annotations become booleans by their
 * presence, and numeric ones default to 0. Only the id annotation is required, so readId stops the
 * build on a class without it.
 */
package app.modules;

import com.google.inject.AbstractModule;

import java.util.Arrays;
import java.util.Collections;
import java.util.EnumSet;
import java.util.HashSet;
import java.util.Set;

import app.policy.DeviceModel;
import app.policy.DeviceModel2;
import app.policy.Vendor2;
import app.util2.Preconditions2;

public final class ModuleConfigurationFactory {
  /**
   * The reads below test the array length, so an absent annotation or an empty value maps to the
   * shared unmodifiable empty set.
   */
  private static final DeviceModel2[] EMPTY_MDMS = {};
  private static final Vendor2[] EMPTY_VENDORS = {};
  private static final DeviceModel[] EMPTY_PERMISSIONS = {};

  /**
   * These are shared by every configuration built here, so empty sets are unmodifiable while the
   * non-empty EnumSets from EnumSet.copyOf can be changed.
   */
  static final Set<DeviceModel2> EMPTY_MDM_SET = Collections.unmodifiableSet(new HashSet<DeviceModel2>());
  static final Set<Vendor2> EMPTY_VENDOR_SET = Collections.unmodifiableSet(new HashSet<Vendor2>());
  static final Set<DeviceModel> EMPTY_MODEL_SET = Collections.unmodifiableSet(new HashSet<DeviceModel>());

  /**
   * The class holds only static helpers; the private constructor blocks instantiation.
   */
  private ModuleConfigurationFactory() {
    // no op
  }

  /**
   * readId runs first, so a class without ModuleId fails before any other annotation is read.
   */
  public static ModuleConfiguration buildConfiguration(final Class<? extends AbstractModule> moduleClass) {
    final String id = readId(moduleClass);
    final Set<Vendor2> vendors = readVendors(moduleClass);
    final Set<DeviceModel2> compliantMdms = readPermissions(moduleClass);
    final Set<DeviceModel2> mdms = readMdms(moduleClass);
    final Set<DeviceModel2> managedModes = readManagedModes(moduleClass);
    final boolean platformPermission = readPlatformPermission(moduleClass);
    final boolean vendorOnly = readVendorOnly(moduleClass);
    final boolean trusted = readSamsungLegacy(moduleClass);
    final boolean instrumentation = readInstrumentation(moduleClass);
    final int minVersion = readMinPlatform(moduleClass);
    final int maxVersion = readMaxPlatform(moduleClass);
    final int limit = readPriority(moduleClass);
    final Set<DeviceModel> deviceModels = readDeviceModels(moduleClass);

    // Argument order matters. RecipeGroup values go to requiredTypes and RecipeSet values to
    // matchTypes; ModuleMarker and ServiceMarker presence set platformPermission and vendorOnly;
    // ManagedModes fills the afwReady slot; ContextMarker sets samsungLegacy; ModulePriority goes
    // last as priority.
    return new ModuleConfiguration(id, moduleClass, vendors, compliantMdms, mdms,
        platformPermission, vendorOnly, managedModes, trusted, minVersion, maxVersion, deviceModels,
        instrumentation, limit);
  }

  private static Set<DeviceModel2> readMdms(final Class<? extends AbstractModule> moduleClass) {
    final RecipeSet annotation = moduleClass.getAnnotation(RecipeSet.class);
    final DeviceModel2[] mdms = annotation == null ? EMPTY_MDMS : annotation.value();
    // An empty array maps to the empty set and never reaches EnumSet.copyOf,
    // which throws IllegalArgumentException on an empty list.
    return mdms.length == 0 ? EMPTY_MDM_SET : EnumSet.copyOf(Arrays.asList(mdms));
  }

  private static Set<DeviceModel2> readManagedModes(final Class<? extends AbstractModule> moduleClass) {
    final ManagedModes annotation = moduleClass.getAnnotation(ManagedModes.class);
    // An absent ManagedModes gives the empty set, while a bare @ManagedModes gives its five
    // default modes.
    final DeviceModel2[] mdms = annotation == null ? EMPTY_MDMS : annotation.value();
    return mdms.length == 0 ? EMPTY_MDM_SET : EnumSet.copyOf(Arrays.asList(mdms));
  }

  private static String readId(final Class<? extends AbstractModule> moduleClass) {
    final ModuleId idAnnotation = moduleClass.getAnnotation(ModuleId.class);
    // Fails with a message naming the class when ModuleId is missing; there is no default id.
    Preconditions2.checkState(idAnnotation != null,
        "@Id annotation is required for module classes. Check '" + moduleClass.getName() +
            "' annotations configuration.");
    return idAnnotation.value();
  }

  private static int readMaxPlatform(final Class<? extends AbstractModule> moduleClass) {
    // Both version bounds come from one VersionRange annotation, and without it both read as 0.
    final VersionRange maxPlatform =
        moduleClass.getAnnotation(VersionRange.class);
    return maxPlatform == null ? 0 : maxPlatform.max();
  }

  private static Set<DeviceModel2> readPermissions(final Class<? extends AbstractModule> moduleClass) {
    final RecipeGroup annotation = moduleClass.getAnnotation(RecipeGroup.class);
    final DeviceModel2[] compliantMdms = annotation == null ? EMPTY_MDMS : annotation.value();
    return compliantMdms.length == 0 ? EMPTY_MDM_SET : EnumSet.copyOf(Arrays.asList(compliantMdms));
  }

  private static int readMinPlatform(final Class<? extends AbstractModule> moduleClass) {
    final VersionRange minPlatform =
        moduleClass.getAnnotation(VersionRange.class);
    return minPlatform == null ? 0 : minPlatform.min();
  }

  private static Set<DeviceModel> readDeviceModels(final Class<? extends AbstractModule> moduleClass) {
    final BindingGroup annotation = moduleClass.getAnnotation(BindingGroup.class);
    final DeviceModel[] deviceModels = annotation == null ? EMPTY_PERMISSIONS : annotation.value();
    // Duplicate values collapse in the EnumSet, so listing a model twice gives the same
    // configuration as listing it once.
    return deviceModels.length == 0 ? EMPTY_MODEL_SET : EnumSet.copyOf(Arrays.asList(deviceModels));
  }

  private static boolean readPlatformPermission(final Class<? extends AbstractModule> moduleClass) {
    final ModuleMarker annotation = moduleClass.getAnnotation(ModuleMarker.class);
    // Presence alone sets the flag; no annotation values are read.
    return annotation != null;
  }

  private static int readPriority(final Class<? extends AbstractModule> moduleClass) {
    final ModulePriority annotation = moduleClass.getAnnotation(ModulePriority.class);
    // Modules without ModulePriority get priority 0.
    return annotation == null ? 0 : annotation.value();
  }

  private static boolean readSamsungLegacy(final Class<? extends AbstractModule> moduleClass) {
    final ContextMarker annotation = moduleClass.getAnnotation(ContextMarker.class);
    return annotation != null;
  }

  private static boolean readInstrumentation(final Class<? extends AbstractModule> moduleClass) {
    // ManagedMarker presence turns on instrumentation, which makes compareTo sort the
    // configuration ahead of those without it.
    final ManagedMarker annotation = moduleClass.getAnnotation(ManagedMarker.class);
    return annotation != null;
  }

  /**
   * Vendors come from DetectorGroup; an empty set lets hasVendorOnly favour any configuration that
   * lists vendors.
   */
  private static Set<Vendor2> readVendors(final Class<? extends AbstractModule> moduleClass) {
    final DetectorGroup annotation = moduleClass.getAnnotation(DetectorGroup.class);
    final Vendor2[] vendors = annotation == null ? EMPTY_VENDORS : annotation.value();
    return vendors.length == 0 ? EMPTY_VENDOR_SET : EnumSet.copyOf(Arrays.asList(vendors));
  }

  private static boolean readVendorOnly(final Class<? extends AbstractModule> moduleClass) {
    final ServiceMarker annotation = moduleClass.getAnnotation(ServiceMarker.class);
    return annotation != null;
  }
}
