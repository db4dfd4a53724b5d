package t3.dataman.gui.banner.push.model;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import org.junit.jupiter.api.Test;

import t3.utils.Edition;
import t3.utils.connman.version.ReleaseVersion;

class NoticeFilterTest {

    private static ReleaseVersion v(String text) {
        return ReleaseVersion.fromString(text).orElseThrow();
    }

    private static boolean matches(String constraint, String version) {
        return VersionConstraintParser.parse(constraint).matches(v(version));
    }

    @Test
    void versionConstraintsBoundReleasesAsWritten() {
        assertTrue(matches("<2025.1", "2024.12.9"));
        assertFalse(matches("< 2025.1", "2025.1.0"));
        assertTrue(matches("> 2024", "2024.0.1"));
        assertFalse(matches(">2024.0.1", "2024.0.1"));
        assertTrue(matches("2024.3-2025.1", "2024.3"));
        assertTrue(matches("2024.3 - 2025.1", "2025.1.0"));
        assertFalse(matches("2024.3-2025.1", "2025.1.1"));
        assertTrue(matches("2025.1", "2025.1.0"));
        assertFalse(matches("2025.1", "2025.1.2"));
    }

    @Test
    void anUnreadableConstraintIsRefused() {
        // More than one dash, a non-numeric version and a range with one end missing all throw.
        assertThrows(IllegalArgumentException.class, () -> VersionConstraintParser.parse("2024-2025-2026"));
        assertThrows(IllegalArgumentException.class, () -> VersionConstraintParser.parse("<latest"));
        assertThrows(IllegalArgumentException.class, () -> VersionConstraintParser.parse("2024-"));
    }

    private static NoticeDto dto(List<String> editions, List<String> versions, boolean optional) {
        NoticeDto dto = new NoticeDto();
        dto.setMessageId("6a0e2f0c-1b7e-4a57-9a55-0d3d7c1c0001");
        dto.setTitle("Title");
        dto.setMessage("Message");
        dto.setEditions(editions);
        dto.setVersions(versions);
        dto.setOptional(optional);
        return dto;
    }

    @Test
    void aNoticeAppliesToItsEditionsVersionsAndOptionalChoice() {
        ReleaseVersion current = v("2025.1");
        // Edition names match regardless of case. The version entries are alternatives: 2025.1
        // passes through "2025.1" though not through "<2025", while 2025.2 passes neither.
        Notice enterpriseOld = Notice.fromDto(dto(List.of("enterprise", "Robo"), List.of("<2025", "2025.1"), false));
        assertEquals(List.of(Edition.ENTERPRISE, Edition.ROBO), enterpriseOld.getEditions());
        assertTrue(enterpriseOld.appliesTo(current, Edition.ENTERPRISE, false));
        assertFalse(enterpriseOld.appliesTo(current, Edition.PROFESSIONAL, false));
        assertFalse(enterpriseOld.appliesTo(v("2025.2"), Edition.ENTERPRISE, false));

        // No editions means any edition, even none, and null versions means any version. An
        // optional notice still needs optional notices allowed.
        Notice everyone = Notice.fromDto(dto(List.of(), null, true));
        assertTrue(everyone.appliesTo(current, null, true));
        assertFalse(everyone.appliesTo(current, Edition.PROFESSIONAL, false));
    }

    @Test
    void aNoticeForAnUnknownEditionOrWithoutEditionsIsRefused() {
        // One unknown edition makes the whole notice fail. A null edition list throws
        // NullPointerException, while an empty list is accepted.
        assertThrows(RuntimeException.class, () -> Notice.fromDto(dto(List.of("Community"), List.of(), false)));
        assertThrows(NullPointerException.class, () -> Notice.fromDto(dto(null, List.of(), false)));
    }
}
