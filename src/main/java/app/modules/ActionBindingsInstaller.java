package app.modules;

import com.google.inject.Binder;
import com.google.inject.Module;
import com.google.inject.multibindings.MapBinder;
import app.pending.PendingActionType;

public class ActionBindingsInstaller extends MainBindingsInstaller {

    @Override
    public void visitModule(Module module) {
        // The base call runs first, so this module also gets the shared binders from
        // MainBindingsInstaller.
        super.visitModule(module);
    }

    @Override
    public void visitBinder(Binder binder) {
        // The parent binders are created first. These two maps carry no qualifier annotation, so
        // unqualified injections of these map types receive them.
        super.visitBinder(binder);
    }
}
