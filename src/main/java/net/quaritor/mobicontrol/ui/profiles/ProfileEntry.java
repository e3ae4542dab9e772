/*
 * Holds the values for one profile-detail row, built through a fluent Builder whose private
 * constructor forces creation via newProfileEntryHolderBuilder(). The built object copies each
 * builder field once; its fields stay package-visible and non-final, so other classes in this
 * package read them directly. Every value except hasButton can be null, and null is what marks a
 * value as absent to the view holder that hides the matching view. Two predicates classify the
 * entry by which of those nullable values are set.
 */
package net.quaritor.mobicontrol.ui.profiles;

final class ProfileEntry {
    String title;
    String description;
    String size;
    String version;
    Integer iconId;
    Integer descriptionColor;
    boolean hasButton;

    public static Builder newProfileEntryHolderBuilder() {
        return new Builder();
    }

    /**
     * Each with-method overwrites the previous value and returns the same builder. Calling build()
     * twice yields two independent entries with the same values.
     */
    public static final class Builder {
        private String title;
        private String description;
        private String size;
        private String version;
        private Integer iconId;
        private Integer descriptionColor;
        private boolean hasButton;

        private Builder() {
        }

        public Builder withTitle(String title) {
            this.title = title;
            return this;
        }

        public Builder withDescription(String description) {
            this.description = description;
            return this;
        }

        public Builder withSize(String size) {
            this.size = size;
            return this;
        }

        public Builder withVersion(String version) {
            this.version = version;
            return this;
        }

        public Builder withIcon(Integer iconId) {
            this.iconId = iconId;
            return this;
        }

        public Builder withDescriptionColor(Integer descriptionColor) {
            this.descriptionColor = descriptionColor;
            return this;
        }

        public Builder withButton(boolean hasButton) {
            this.hasButton = hasButton;
            return this;
        }

        public ProfileEntry build() {
            return new ProfileEntry(this);
        }
    }

    /**
     * True when only the title is set. hasButton is not considered, so a titled entry with a
     * button still counts as title-only.
     */
    boolean hasTitleOnly() {
        return title != null && description == null && size == null && version == null && iconId == null && descriptionColor == null;
    }

    /**
     * True when every nullable value is null. As with hasTitleOnly, hasButton is ignored, so an
     * entry with only a button counts as empty.
     */
    boolean isEmpty() {
        return title == null && description == null && size == null && version == null && iconId == null && descriptionColor == null;
    }

    private ProfileEntry(Builder builder) {
        title = builder.title;
        description = builder.description;
        size = builder.size;
        version = builder.version;
        iconId = builder.iconId;
        descriptionColor = builder.descriptionColor;
        hasButton = builder.hasButton;
    }
}
