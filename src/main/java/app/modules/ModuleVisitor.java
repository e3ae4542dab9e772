/*
 * Hooks that AggregateModule calls: the binder once before configuring, then each module just
 * before it configures.
 */
package app.modules;

import com.google.inject.Binder;

public interface ModuleVisitor {

  void visitModule(com.google.inject.Module module);

  void visitBinder(Binder binder);
}
