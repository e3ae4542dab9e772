package com.zenvovo.imda.sdk.client;

import android.content.Context;

import com.zenvovo.imda.sdk.MdaSdk;
import com.zenvovo.imda.sdk.common.MdaSdkResult;

import java.security.InvalidParameterException;

/**
 * Factory class for creation IMdaClient instance
 */

public final class MdaClientFactory
{
    private MdaClientFactory()
    {
        super();
    }

    /**
     * Create a new IMdaClient instance, or a stub client if no service provider is available.
     */
    public static IMdaClient create(Context context)
    {
        if (context == null)
            throw new InvalidParameterException("context parameter is null");

        // Without a provider a stub reporting noServiceProviderInstalled is returned instead of
        // throwing, so callers always get a non-null client.
        if (!MdaSdk.isServiceAvailable(context))
            return new MdaStubClient(MdaSdkResult.noServiceProviderInstalled);

        return new MdaClient(context);
    }
}
