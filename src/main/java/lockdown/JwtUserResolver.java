/*
 * Turns identity tokens and directory responses into LockdownUserDetails2 records. buildUser
 * parses the token with the auth0 JWT library and reads its name, email and tenant claims into a
 * JwtUserClaims holder. It then sets the status code from whether the token's tenant matches the
 * expected one and adds the caller's group ids. Parse failures are logged and returned as null, ""
 * or a placeholder user, never thrown. extractObjectId and parseGroupIds are separate helpers for
 * the token's "oid" claim and a JSON list of group ids.
 */
package lockdown;

import app.lockdown.LockdownUserDetails2;

import com.auth0.android.jwt.JWT;

import kotlin.jvm.internal.Intrinsics;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import kotlin.collections.CollectionsKt;
import kotlin.jvm.internal.DefaultConstructorMarker;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.google.gson.JsonSyntaxException;

/**
 * Parses JWT tokens and builds user details from their claims.
 */
public final class JwtUserResolver {
    /**
     * The companion has no members; its public constructor ignores the marker argument and only
     * calls the private one.
     */
    public static final Companion Companion = new Companion(null);
    private static final Logger LOGGER = LoggerFactory.getLogger(JwtUserResolver.class);

    /**
     * The placeholder user carries literal strings such as "firstName" and an empty group map. i
     * is passed through as the status code; the PIN fields keep their defaults (no PIN).
     */
    public final LockdownUserDetails2 buildFallbackUser(String userId, int i) {
        Intrinsics.checkNotNullParameter(userId, "userId");
        Logger logger = LOGGER;
        logger.info("Building fallback user for userId=" + userId + " with statusCode=" + i);
        // The trailing "", "" and -1 match what buildUser passes, so a fallback user differs from
        // a real one only in status, id, name fields and groups.
        return new LockdownUserDetails2(i, userId, "firstName", "lastName", "userName", "email", new LinkedHashMap(), "", "", -1);
    }

    /**
     * Reads the claims given_name, family_name, name, upn (used as the email) and tid. A missing
     * or non-string claim makes asString return null, and each is turned into "". This keeps the
     * JwtUserClaims constructor checks from ever failing.
     */
    private final JwtUserClaims claimsFromJwt(JWT jwt) {
        String firstName = jwt.getClaim("given_name").asString();
        if (firstName == null) {
            firstName = "";
        }
        String lastName = jwt.getClaim("family_name").asString();
        if (lastName == null) {
            lastName = "";
        }
        String userName = jwt.getClaim("name").asString();
        if (userName == null) {
            userName = "";
        }
        String email = jwt.getClaim("upn").asString();
        if (email == null) {
            email = "";
        }
        String tenantId = jwt.getClaim("tid").asString();
        if (tenantId == null) {
            tenantId = "";
        }
        return new JwtUserClaims(firstName, lastName, userName, email, tenantId);
    }

    /**
     * Any exception from the JWT constructor, such as a malformed token, is logged and becomes
     * null. Every caller in this class checks for that null.
     */
    public final JWT parseJwt(String token) {
        Intrinsics.checkNotNullParameter(token, "token");
        try {
            return new JWT(token);
        } catch (Exception e) {
            LOGGER.error("Invalid JWT format. Error: " + e.getMessage(), e);
            return null;
        }
    }

    /**
     * Status example: the token's tid is "t1" and tenantId is "t1", giving 200. A tid of "t2", or
     * a missing tid (read as ""), against "t1" gives 401. An empty tenantId argument matches a
     * token that has no tid claim, since both are "".
     */
    public final LockdownUserDetails2 buildUser(String userId, String jwt, String tenantId, List<String> groupIds) {
        Intrinsics.checkNotNullParameter(userId, "userId");
        Intrinsics.checkNotNullParameter(jwt, "jwtToken");
        Intrinsics.checkNotNullParameter(tenantId, "tenantId");
        Intrinsics.checkNotNullParameter(groupIds, "groupIds");

        JWT jwtObj = parseJwt(jwt);
        if (jwtObj == null) {
            // An unreadable token gives status 417 and an empty userId, not the userId passed in,
            // along with the placeholder name strings.
            return buildFallbackUser("", 417);
        }
        JwtUserClaims claims = claimsFromJwt(jwtObj);
        int statusCode = Intrinsics.areEqual(claims.getTenantId(), tenantId) ? 200 : 401;

        String firstName = claims.getFirstName();
        String lastName = claims.getLastName();
        String userName = claims.getUserName();
        String emailAddress = claims.getEmailAddress();

        // Each id maps to itself. LinkedHashMap keeps the order of groupIds, and duplicates
        // collapse: ["g1","g2","g1"] gives {g1=g1, g2=g2}. An empty list gives an empty map.
        Map groups = new LinkedHashMap();
        for (String groupId : groupIds) {
            groups.put(groupId, groupId);
        }
        return new LockdownUserDetails2(statusCode, userId, firstName, lastName, userName, emailAddress, groups, "", "", -1);
    }

    /**
     * Returns "" both for an unparsable token and for a token without an "oid" string claim, so
     * callers cannot tell these cases apart.
     */
    public final String extractObjectId(String accessToken) {
        Intrinsics.checkNotNullParameter(accessToken, "accessToken");

        JWT jwt = parseJwt(accessToken);
        if (jwt == null) {
            return "";
        }
        String oid = jwt.getClaim("oid").asString();
        return oid != null ? oid : "";
    }

    /**
     * Expects a JSON object with a "value" array of strings. For example, {"value":["a","b"]}
     * gives ["a","b"], and a response with no "value" key gives null. Only JsonSyntaxException is
     * caught and turned into null. Errors from the Gson accessors, such as a non-object root, a
     * non-array "value" or a non-string element, reach the caller.
     */
    public final List<String> parseGroupIds(String jsonResponse) {
        Intrinsics.checkNotNullParameter(jsonResponse, "jsonResponse");

        try {
            JsonElement valueNode = JsonParser.parseString(jsonResponse).getAsJsonObject().get("value");
            if (valueNode != null) {
                Iterable items = valueNode.getAsJsonArray();
                if (items != null) {
                    // The size hint is only the list's starting capacity; it does not limit how
                    // many ids are collected.
                    ArrayList<String> groupIds = new ArrayList<>(CollectionsKt.collectionSizeOrDefault(items, 10));
                    for (Object item : items) {
                        String text = ((JsonElement) item).getAsString();
                        groupIds.add(text);
                    }
                    return groupIds;
                }
            }
            return null;
        } catch (JsonSyntaxException e) {
            LOGGER.error("Exception while parsing group Ids: " + e.getMessage(), e);
            return null;
        }
    }
    
    public static final class Companion {
        private Companion() {}
        public Companion(DefaultConstructorMarker defaultConstructorMarker) {
            this();
        }
    }
    
    /**
     * Immutable holder for the five claim strings, none of them null because the constructor
     * checks each one. Equality, hash and string form all use the same five fields.
     */
    private static final class JwtUserClaims {
        private final String email;
        private final String firstName;
        private final String lastName;
        private final String userName;
        private final String tenantId;
        
        public JwtUserClaims(String firstName, String lastName, String userName, String email, String tenantId) {
            Intrinsics.checkNotNullParameter(firstName, "firstName");
            Intrinsics.checkNotNullParameter(lastName, "lastName");
            Intrinsics.checkNotNullParameter(userName, "userName");
            Intrinsics.checkNotNullParameter(email, "email");
            Intrinsics.checkNotNullParameter(tenantId, "tenantId");
            this.firstName = firstName;
            this.lastName = lastName;
            this.userName = userName;
            this.email = email;
            this.tenantId = tenantId;
        }
        
        /**
         * Bits 1, 2, 4, 8 and 16 of mask each mark an omitted argument, which takes the current
         * field. For example, mask = 6 keeps lastName and userName.
         */
        public static JwtUserClaims copyDefault(JwtUserClaims jwtUserClaims, String firstName, String lastName, String userName, String email, String tenantId, int mask, Object obj) {
            if ((mask & 1) != 0) {    firstName = jwtUserClaims.firstName;    }
            if ((mask & 2) != 0) {    lastName = jwtUserClaims.lastName;   }
            if ((mask & 4) != 0) {    userName = jwtUserClaims.userName;   }
            if ((mask & 8) != 0) {    email = jwtUserClaims.email;  }
            if ((mask & 16) != 0) {    tenantId = jwtUserClaims.tenantId;   }
            return jwtUserClaims.copy(firstName, lastName, userName, email, tenantId);
        }
        
        /**
         * The component accessors follow the constructor order: firstName, lastName, userName,
         * email, tenantId.
         */
        public final String component1() {
            return this.firstName;
        }
        
        public final String component2() {
            return this.lastName;
        }
        
        public final String component3() {
            return this.userName;
        }
        
        public final String component4() {
            return this.email;
        }
        
        public final String component5() {
            return this.tenantId;
        }
        
        @Override
        public boolean equals(java.lang.Object obj) {
            if (this == obj) {
                return true;
            }
            if (!(obj instanceof JwtUserClaims)) {
                return false;
            }
            JwtUserClaims jwtUserClaims = (JwtUserClaims) obj;
            if (!Intrinsics.areEqual(this.firstName, jwtUserClaims.firstName)) {
                return false;
            }
            if (!Intrinsics.areEqual(this.lastName, jwtUserClaims.lastName)) {
                return false;
            }
            if (!Intrinsics.areEqual(this.userName, jwtUserClaims.userName)) {
                return false;
            }
            if (!Intrinsics.areEqual(this.email, jwtUserClaims.email)) {
                return false;
            }
            if (!Intrinsics.areEqual(this.tenantId, jwtUserClaims.tenantId)) {
                return false;
            }
            return true;
        }
        
        /**
         * Builds a new instance with the same non-null checks and leaves this one unchanged.
         */
        public final JwtUserClaims copy(String firstName, String lastName, String userName, String email,  String tenantId) {
            Intrinsics.checkNotNullParameter(firstName, "firstName");
            Intrinsics.checkNotNullParameter(lastName, "lastName");
            Intrinsics.checkNotNullParameter(userName, "userName");
            Intrinsics.checkNotNullParameter(email, "email");
            Intrinsics.checkNotNullParameter(tenantId, "tenantId");
            return new JwtUserClaims(firstName, lastName, userName, email, tenantId);
        }
        
        /**
         * Returns the email field, which holds the token's upn claim.
         */
        public final String getEmailAddress() {
            return this.email;
        }
        
        @Override
        public int hashCode() {
            // Folds the five field hashes in constructor order as ((((f*31+l)*31+u)*31+e)*31+t),
            // using the same fields as equals so equal holders hash alike.
            int i = 31 * (31 * ((this.firstName.hashCode())*31 + this.lastName.hashCode()) + this.userName.hashCode()) + this.email.hashCode();
            return i * 31 + this.tenantId.hashCode();
        }
    
        public final String getFirstName() {
            return this.firstName;
        }
        
        public final String getLastName() {
            return this.lastName;
        }
    
        public final String getTenantId() {
            return this.tenantId;
        }
    
        public final String getUserName() {
            return this.userName;
        }
        
        @Override
        public String toString() {
            return "JwtUserClaims(firstName=" + this.firstName + ", lastName=" + this.lastName + ", userName=" + this.userName + ", email=" + this.email + ", tenantId=" + this.tenantId + ")";
        }
    }
}
