/*
 * Collects notice fields through chained setters and passes itself to the Notice constructor,
 * which reads the package-visible fields directly. Fields never set stay null, and optional stays
 * false, so callers must set both lists before the built Notice's appliesTo is used.
 */
package t3.dataman.gui.banner.push.model;

import java.util.List;
import java.util.UUID;

import t3.utils.Edition;

public class NoticeBuilder {

    public NoticeBuilder() {
    }

    /**
     * Package-private so the Notice constructor in the same package can read them without getters.
     */
    UUID uuid;
    String title;
    String message;
    List<Edition> editions;
    List<VersionConstraint> versions;
    boolean optional;

    public NoticeBuilder withUuid(UUID uuid) {
        this.uuid = uuid;
        return this;
    }

    public NoticeBuilder withTitle(String title) {
        this.title = title;
        return this;
    }

    public NoticeBuilder withMessage(String message) {
        this.message = message;
        return this;
    }

    public NoticeBuilder withEditions(List<Edition> editions) {
        this.editions = editions;
        return this;
    }

    public NoticeBuilder withVersions(List<VersionConstraint> versions) {
        this.versions = versions;
        return this;
    }

    public NoticeBuilder withOptional(boolean optional) {
        this.optional = optional;
        return this;
    }

    /**
     * The builder is not reset, so calling build again yields another Notice that shares the same
     * list references.
     */
    public Notice build() {
        return new Notice(this);
    }

}
