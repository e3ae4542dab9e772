/*
 * Defines the client for getting and issuing device commands. Each operation comes in two forms:
 * one returning a ListenableFuture, and one taking a Kotlin Continuation. It also gives access to
 * a helper that reports where custom APKs are stored.
 */
package com.google.android.managementapi.commands;

import com.google.android.managementapi.commands.model.Command;
import com.google.android.managementapi.commands.model.GetCommandRequest;
import com.google.android.managementapi.commands.model.IssueCommandRequest;
import com.google.common.util.concurrent.ListenableFuture;

import java.io.File;

import kotlin.coroutines.Continuation;

public interface LocalCommandClient {
    /**
     * The Continuation parameter and Object return match how a Kotlin suspending function appears
     * from Java; the result is delivered through the continuation.
     */
    Object getCommandAwait(GetCommandRequest getCommandRequest, Continuation<? super Command> continuation);

    ListenableFuture<Command> getCommand(GetCommandRequest getCommandRequest);

    Object issueCommandAwait(IssueCommandRequest issueCommandRequest, Continuation<? super Command> continuation);

    ListenableFuture<Command> issueCommand(IssueCommandRequest issueCommandRequest);

    /**
     * Its only member returns a File for the directory used to store custom APKs.
     */
    public interface InstallCustomAppCommandHelper {
        File getCustomApksStorageDirectory();
    }

    InstallCustomAppCommandHelper getInstallCustomAppCommandHelper();
}
