package net.quaritor.mobicontrol.appcontrol;

import kotlin.jvm.internal.DefaultConstructorMarker;

import java.util.List;

import kotlin.Unit;

import kotlin.coroutines.Continuation;

public final class UnsupportedInstalledApplicationsList implements InstalledApplicationsList {
    public static final Companion Companion = new Companion(null);
    private static final String ERROR_MESSAGE = "installed applications list operation is not supported";

    @Override
    public Object addPackage(String packageName, Continuation<? super Boolean> continuation) {
        throw new UnsupportedOperationException(ERROR_MESSAGE);
    }

    @Override
    public Object getAppInfoList(Continuation<? super List<String>> continuation) {
        throw new UnsupportedOperationException(ERROR_MESSAGE);
    }

    @Override
    public List<String> getAppPackageNameList() {
        throw new UnsupportedOperationException(ERROR_MESSAGE);
    }

    @Override
    public Object initializeAppList(Continuation<? super Unit> continuation) {
        throw new UnsupportedOperationException(ERROR_MESSAGE);
    }

    @Override
    public Object removePackage(String packageName, Continuation<? super Boolean> continuation) {
        throw new UnsupportedOperationException(ERROR_MESSAGE);
    }

    @Override
    public Object updatePackages(List<String> list, Continuation<? super Unit> continuation) {
        throw new UnsupportedOperationException(ERROR_MESSAGE);
    }

    @Override
    public Object getAppPackageNameList(Continuation<? super List<String>> continuation) {
        throw new UnsupportedOperationException(ERROR_MESSAGE);
    }

    /**
     * Has no members; the marker constructor only delegates to the private one.
     */
    public static final class Companion {
        public Companion(DefaultConstructorMarker marker) {
            this();
        }

        private Companion() {
        }
    }
}
