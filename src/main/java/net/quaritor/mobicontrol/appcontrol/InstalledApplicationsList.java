package net.quaritor.mobicontrol.appcontrol;

import java.util.List;

import kotlin.Unit;

import kotlin.coroutines.Continuation;

public interface InstalledApplicationsList {

    List<String> getAppPackageNameList();

    /**
     * The continuation-taking variants deliver their result through the continuation, while the
     * plain overload returns the list directly.
     */
    Object getAppPackageNameList(Continuation<? super List<String>> continuation);

    Object getAppInfoList(Continuation<? super List<String>> continuation);

    Object addPackage(String str, Continuation<? super Boolean> continuation);

    Object removePackage(String str, Continuation<? super Boolean> continuation);

    Object updatePackages(List<String> list, Continuation<? super Unit> continuation);

    Object initializeAppList(Continuation<? super Unit> continuation);
}
