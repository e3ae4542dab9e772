/*
 * Collects Guice modules and installs them into a single binder when Guice calls configure. Each
 * ModuleVisitor first receives the binder, then sees each module just before that module is
 * configured. Modules must be added before the injector is built, because configure reads the list
 * only once.
 */
package app.modules;

import com.google.inject.AbstractModule;

import java.util.ArrayList;
import java.util.List;

import app.util2.Preconditions2;

public class AggregateModule extends AbstractModule {

  private final List<com.google.inject.Module> modules = new ArrayList<>();
  private final List<ModuleVisitor> visitors;

  public AggregateModule(final List<ModuleVisitor> visitors) {
    this.visitors = visitors;
  }

  private void configureModules() {
    for (final com.google.inject.Module module : modules) {
      visitModule(module);
      module.configure(binder());
    }
  }

  private void visitBinders() {
    for (final ModuleVisitor visitor : visitors) {
      visitor.visitBinder(binder());
    }
  }

  private void visitModule(final com.google.inject.Module module) {
    for (final ModuleVisitor visitor : visitors) {
      visitor.visitModule(module);
    }
  }

  public void addModule(final com.google.inject.Module featureModule) {
    Preconditions2.checkNotNull(featureModule, "featureModule parameter can't be null.");
    modules.add(featureModule);
  }

  public void addModules(final List<com.google.inject.Module> featureModules) {
    Preconditions2.checkNotNull(featureModules, "featureModules parameter can't be null.");
    modules.addAll(featureModules);
  }

  @Override
  protected void configure() {
    // The visitors get the binder before any module configures, so anything they register on it is
    // already in place.
    visitBinders();
    configureModules();
  }

  @Override
  public String toString() {
    return "AggregateModule{" + "modules=" + modules + '}';
  }
}
