package com.zenvovo.imda.sdk.client;

import static org.junit.Assert.assertEquals;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

import org.junit.Test;

/**
 * A user identity is its username and domain, whatever their case; display name and custom fields
 * take no part.
 */
public class MdaUserIdentityTest {

    @Test
    public void identitiesThatAreEqualHashAlike() {
        MdaUserIdentity first = new MdaUserIdentity("jsmith", "John Smith", "corp.example", null);
        MdaUserIdentity second = new MdaUserIdentity("JSmith", "Smith, John", "CORP.example",
                Collections.singletonMap("employeeId", "42"));

        assertEquals(first, second);
        Set<MdaUserIdentity> identities = new HashSet<>();
        identities.add(first);
        identities.add(second);
        assertEquals(1, identities.size());
    }
}
