/*
 * Holds a program control mode, which may be absent, and three string lists: package names,
 * permissions and signatures. The constructor copies the lists, so later changes to the caller's
 * lists do not reach this object. excludePackages and includePackages edit the package names in
 * place. The getters return read-only views that still reflect those edits.
 */
package net.quaritor.mobicontrol.appcontrol;

import com.google.common.base.Optional;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

public class ApplicationList {
  private final Optional<ProgramControlMode> mode;
  private final List<String> packageNames;
  private final List<String> permissions;
  private final List<String> signatures;

  ApplicationList(
      final Optional<ProgramControlMode> mode,
      final List<String> packageNames,
      final List<String> permissions,
      final List<String> signatures) {
    this.mode = mode;
    this.packageNames = new ArrayList<>(packageNames);
    this.permissions = new ArrayList<>(permissions);
    this.signatures = new ArrayList<>(signatures);
  }

  /**
   * Guava's Optional.of throws NullPointerException on a null mode, so every list made here has a
   * mode.
   */
  public static ApplicationList of(
      final ProgramControlMode mode,
      final List<String> packageNames,
      final List<String> permissions,
      final List<String> signatures) {
    return new ApplicationList(Optional.of(mode), packageNames, permissions, signatures);
  }

  public boolean containsPackageName(final String packageName) {
    return packageNames.contains(packageName);
  }

  /**
   * Each stored name is first expanded by ApplicationMacroResolver into zero or more names. The
   * resolved names that are not in packageNameList replace the stored ones, so afterwards the list
   * holds resolved names rather than the originals.
   */
  public void excludePackages(final Collection<String> packageNameList) {
    final Collection<String> tempList = new ArrayList<>();

    for (final String pkgName : packageNames) {
      for (final String resolvedPkgName : ApplicationMacroResolver.resolvePackageName(pkgName)) {
        if (!packageNameList.contains(resolvedPkgName)) {
          tempList.add(resolvedPkgName);
        }
      }
    }

    packageNames.clear();
    packageNames.addAll(tempList);
  }

  public List<String> getPackageNames() {
    return Collections.unmodifiableList(packageNames);
  }

  public List<String> getPermissions() {
    return Collections.unmodifiableList(permissions);
  }

  public List<String> getSignatures() {
    return Collections.unmodifiableList(signatures);
  }

  /**
   * Appends without checking for duplicates, and the added names are not resolved.
   */
  public void includePackages(final Collection<String> packageNameList) {
    packageNames.addAll(packageNameList);
  }

  /**
   * True only when all three lists are empty.
   */
  public boolean isEmpty() {
    return packageNames.isEmpty() && permissions.isEmpty() && signatures.isEmpty();
  }

  public boolean isSameMode(final ProgramControlMode programControlMode) {
    return this.mode.isPresent() && this.mode.get() == programControlMode;
  }

  @Override
  public String toString() {
    return "ApplicationList{" +
        "packageNames=" + packageNames +
        "permissions=" + permissions +
        "signatures=" + signatures +
        '}';
  }

}
