package com.google.android.managementapi.environment;

import android.content.ComponentName;

import com.google.android.managementapi.environment.model.Environment;
import com.google.android.managementapi.environment.model.GetEnvironmentRequest;
import com.google.android.managementapi.environment.model.PrepareEnvironmentRequest;
import com.google.android.managementapi.environment.model.PrepareEnvironmentResponse;
import com.google.common.util.concurrent.ListenableFuture;

import kotlin.coroutines.Continuation;

/**
 * Client contract offering each environment operation in two forms: one returning a
 * ListenableFuture and one as a Kotlin suspend function taking a Continuation. Preparing the
 * environment needs the admin ComponentName, while reading it takes only the request.
 */
public interface EnvironmentClient {
  ListenableFuture<PrepareEnvironmentResponse> prepareEnvironmentAsync(
      PrepareEnvironmentRequest request, ComponentName admin);

  ListenableFuture<Environment> getEnvironmentAsync(GetEnvironmentRequest request);

  /**
   * Suspend form: the return value is either the PrepareEnvironmentResponse or the
   * coroutine-suspended marker, in which case the result arrives later through $completion.
   */
  Object prepareEnvironment(
      PrepareEnvironmentRequest request,
      ComponentName admin,
      Continuation<? super PrepareEnvironmentResponse> $completion);

  /**
   * Same suspend convention as prepareEnvironment, resolving to an Environment.
   */
  Object getEnvironment(
      GetEnvironmentRequest request, Continuation<? super Environment> $completion);
}
