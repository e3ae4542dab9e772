/*
 * Holds a user's name, group and password, built through a nested builder. The builder starts with
 * all three values set to empty strings and is filled in by chained with* calls or setters. build
 * copies the builder's current values into the model's final fields and also keeps a reference to
 * the builder, which setBuilder can swap later without changing the copied values. Two models are
 * equal when their user names match; two builders are equal only when all three values match.
 */
package app.zenvovo;

import java.io.Serializable;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

public final class UserDataModel implements Serializable {
    private final String userName;
    private final String userGroup;
    private final String userPassword;
    private UserDataModel.Builder builder;

    /**
     * Reads through the builder once, so later changes to the builder do not reach this model's
     * fields.
     */
    private UserDataModel(Builder builder) {
        this.builder = builder;
        userName = builder.getNameOrEmpty();
        userPassword = this.builder.getPasswordOrEmpty();
        userGroup = this.builder.getGroupOrEmpty();
    }

    public final Builder getBuilder() {
        return this.builder;
    }

    public final void setBuilder(Builder builder) {
        Intrinsics.checkNotNullParameter(builder, "<set-?>");
        this.builder = builder;
    }

    @Override
    public String toString() {
        // The password is left out; only name and group appear.
        return "UserDataModel { userName : " + this.userName + ", userGroup : " + this.userGroup + " }";
    }

    @Override
    public int hashCode() {
        // Hashes the name alone to stay consistent with equals, which also compares only the name.
        return this.userName.hashCode();
    }

    @Override
    public boolean equals(Object other) {
        if (other == this) {
            return true;
        }
        if (!(other instanceof UserDataModel)) {
            return false;
        }
        return Intrinsics.areEqual(this.userName, ((UserDataModel) other).userName);
    }

    /**
     * The marker argument is ignored; build uses this entry because the one-argument constructor
     * is private.
     */
    public UserDataModel(Builder builder, DefaultConstructorMarker marker) {
        this(builder);
    }

    public static final class Builder implements Serializable {
        private String userName;
        private String userPassword;
        private String userGroup;

        public final UserDataModel build() {
            return new UserDataModel(this, null);
        }

        /**
         * Each with* method rejects null and returns this for chaining.
         */
        public final Builder withUserName(String userName) {
            Intrinsics.checkNotNullParameter(userName, "userName");
            this.userName = userName;
            return this;
        }

        public final Builder withUserPassword(String userPassword) {
            Intrinsics.checkNotNullParameter(userPassword, "userPassword");
            this.userPassword = userPassword;
            return this;
        }

        public final Builder withUserGroup(String userGroup) {
            Intrinsics.checkNotNullParameter(userGroup, "userGroup");
            this.userGroup = userGroup;
            return this;
        }

        public final void setUserName(String userName) {
            Intrinsics.checkNotNullParameter(userName, "<set-?>");
            this.userName = userName;
        }

        public final void setUserPassword(String userPassword) {
            Intrinsics.checkNotNullParameter(userPassword, "<set-?>");
            this.userPassword = userPassword;
        }

        public final void setUserGroup(String userGroup) {
            Intrinsics.checkNotNullParameter(userGroup, "<set-?>");
            this.userGroup = userGroup;
        }

        /**
         * Returns the stored field as it is; the value is empty only if nothing else was set after
         * the no-argument constructor.
         */
        public final String getNameOrEmpty() {
            return this.userName;
        }

        public final String getPasswordOrEmpty() {
            return this.userPassword;
        }

        public final String getGroupOrEmpty() {
            return this.userGroup;
        }

        public final Builder copy(String userName, String userPassword, String userGroupValue) {
            Intrinsics.checkNotNullParameter(userName, "userName");
            Intrinsics.checkNotNullParameter(userPassword, "userPassword");
            Intrinsics.checkNotNullParameter(userGroupValue, "userGroup");
            return new Builder(userName, userPassword, userGroupValue);
        }

        public static Builder copyWithDefaults(Builder source, String userName, String userPassword, String userGroupValue,
                                               int mask, Object marker) {
            // Each set bit of mask keeps the source's value instead of the passed one: bit 1 for
            // name, bit 2 for password, bit 4 for group. For example, mask 5 keeps the source name
            // and group and takes the given password.
            String userNameInput = ((mask & 1) != 0 ? source.userName : userName);
            String userPasswordInput = ((mask & 2) != 0 ? source.userPassword : userPassword);
            String userGroupValueInput = ((mask & 4) != 0 ? source.userGroup : userGroupValue);
            return source.copy(userNameInput, userPasswordInput, userGroupValueInput);
        }

        @Override
        public String toString() {
            return "Builder(userName=" + this.userName + ", userPassword=" + this.userPassword + ", userGroup=" + this.userGroup + ")";
        }

        public final String getUserName() {
            return this.userName;
        }

        public final String getUserPassword() {
            return this.userPassword;
        }

        public final String getUserGroupValue() {
            return this.userGroup;
        }

        @Override
        public int hashCode() {
            String _tmp = this.userName;
            int result = _tmp != null ? _tmp.hashCode() : 0;
            _tmp = this.userPassword;
            // Combines the three values with the usual multiply-by-31 scheme, a null value
            // counting as 0; equals also compares all three.
            int result2 = (result * 31) + (_tmp != null ? _tmp.hashCode() : 0);
            _tmp = this.userGroup;
            result = result2 * 31 + (_tmp != null ? _tmp.hashCode() : 0);
            return result;
        }

        @Override
        public boolean equals(Object other) {
            if (this != other) {
                if (other instanceof Builder) {
                    Builder otherBuilder = (Builder) other;
                    // Intrinsics.areEqual treats two nulls as equal, so this comparison does not
                    // throw on null fields.
                    if (Intrinsics.areEqual(this.userName, otherBuilder.userName)
                            && Intrinsics.areEqual(this.userPassword, otherBuilder.userPassword)
                            && Intrinsics.areEqual(this.userGroup, otherBuilder.userGroup)) {
                        return true;
                    }

                    return false;
                }

                return false;
            }

            return true;
        }

        public Builder(String userName, String userPassword, String userGroup) {
            Intrinsics.checkNotNullParameter(userName, "userName");
            Intrinsics.checkNotNullParameter(userPassword, "userPassword");
            Intrinsics.checkNotNullParameter(userGroup, "userGroup");
            this.userName = userName;
            this.userPassword = userPassword;
            this.userGroup = userGroup;
        }

        public Builder(String userName, String userPassword, String userGroup, int mask, DefaultConstructorMarker marker) {
            // Before the null checks run, each set bit of mask replaces the matching argument with
            // an empty string: bit 1 for name, bit 2 for password, bit 4 for group.
            this((mask & 1) != 0 ? "" : userName, (mask & 2) != 0 ? "" : userPassword, (mask & 4) != 0 ? "" : userGroup);
        }

        public Builder() {
            // Mask 7 sets all three bits, so a new builder holds three empty strings and the nulls
            // passed here are never checked.
            this(null, null, null, 7, (DefaultConstructorMarker) null);
        }
    }
}
