/*
 * Turns a NoticeDto into an immutable-by-reference Notice and decides whether that notice should
 * be shown for a given release version and edition. fromDto parses the string ID, edition names
 * and version constraint strings, then hands the results to a NoticeBuilder whose fields the
 * package-private constructor copies. appliesTo combines three independent filters, so a notice is
 * shown only when all of them pass.
 */
package t3.dataman.gui.banner.push.model;

import java.util.List;
import java.util.Optional;
import java.util.UUID;

import t3.utils.Edition;
import t3.utils.connman.version.ReleaseVersion;

public class Notice {

    private final UUID uuid;
    private final String title;
    private final String message;
    private final List<Edition> editions;
    private final List<VersionConstraint> versions;
    private final boolean optional;

    /**
     * Copies the builder's list references as they are, so later changes to those lists through
     * the builder show up here.
     */
    Notice(NoticeBuilder builder) {
        this.uuid = builder.uuid;
        this.title = builder.title;
        this.message = builder.message;
        this.editions = builder.editions;
        this.versions = builder.versions;
        this.optional = builder.optional;
    }

    public UUID getUuid() {
        return uuid;
    }

    public String getTitle() {
        return title;
    }

    public String getMessage() {
        return message;
    }

    public List<Edition> getEditions() {
        return editions;
    }

    public List<VersionConstraint> getVersions() {
        return versions;
    }

    public boolean isOptional() {
        return optional;
    }

    // An empty edition or version list matches everything.
    public boolean appliesTo(ReleaseVersion releaseVersion, Edition edition, boolean includeOptional) {
        boolean editionMatches = editions.isEmpty() || editions.contains(edition);
        boolean versionMatches = versions.isEmpty() || versions.stream().anyMatch(versionConstraint -> versionConstraint.matches(releaseVersion));
        boolean optionalMatches = includeOptional || !isOptional();
        return editionMatches && versionMatches && optionalMatches;
    }

    public static Notice fromDto(NoticeDto noticeDto) {
        // UUID.fromString throws IllegalArgumentException for a malformed ID, so one bad notice
        // aborts its own conversion.
        UUID messageId = UUID.fromString(noticeDto.getMessageId());
        String title = noticeDto.getTitle();
        String message = noticeDto.getMessage();
        // Unlike versions below, the editions list is used without a null check.
        List<Edition> editions = noticeDto.getEditions().stream().map(Notice::parseEdition).toList();
        // A missing "versions" member becomes an empty list, which appliesTo treats as matching
        // every version; a bad constraint string throws IllegalArgumentException from the parser.
        List<VersionConstraint> versions = Optional.ofNullable(noticeDto.getVersions()).orElse(List.of()).stream().map(VersionConstraintParser::parse).toList();
        boolean optional = noticeDto.isOptional();
        return new NoticeBuilder()
                .withUuid(messageId)
                .withTitle(title)
                .withMessage(message)
                .withEditions(editions)
                .withVersions(versions)
                .withOptional(optional)
                .build();
    }

    /**
     * Compares case-insensitively against each edition's display string, so "enterprise" and
     * "ENTERPRISE" both map to ENTERPRISE; any other text throws.
     */
    private static Edition parseEdition(String edition) {
        if (Edition.PROFESSIONAL.displayString().equalsIgnoreCase(edition)) {
            return Edition.PROFESSIONAL;
        } else if (Edition.ENTERPRISE.displayString().equalsIgnoreCase(edition)) {
            return Edition.ENTERPRISE;
        } else if (Edition.ROBO.displayString().equalsIgnoreCase(edition)) {
            return Edition.ROBO;
        } else {
            throw new RuntimeException("Unsupported Edition: " + edition);
        }
    }

}
