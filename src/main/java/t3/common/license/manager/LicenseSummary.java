/*
 * Each with-method sets its field and returns the same object, so a summary is mutable and built
 * step by step. toMap and fromMap convert it to and from a map of strings, and toString prints
 * that map.
 */
package t3.common.license.manager;

import java.time.Instant;
import java.util.LinkedHashMap;
import java.util.Map;

import t3.utils.Edition;

/**
 * A short summary of a licence: its id, edition, token expiry and kind flags. It is kept as a
 * plain map of strings (see {@link LicenseSummaryMapConverter}).
 */
public class LicenseSummary {

    private String licenseId;
    private Edition edition;
    private Instant tokenExpires;
    private boolean proofOfConcept;
    private boolean projectLicense;
    private boolean nonCommercial;
    private boolean educational;

    public LicenseSummary withLicenseId(String licenseId) {
        this.licenseId = licenseId;
        return this;
    }

    public LicenseSummary withEdition(Edition edition) {
        this.edition = edition;
        return this;
    }

    public LicenseSummary withTokenExpires(Instant tokenExpires) {
        this.tokenExpires = tokenExpires;
        return this;
    }

    public LicenseSummary withProofOfConcept(boolean proofOfConcept) {
        this.proofOfConcept = proofOfConcept;
        return this;
    }

    public LicenseSummary withProjectLicense(boolean projectLicense) {
        this.projectLicense = projectLicense;
        return this;
    }

    public LicenseSummary withNonCommercial(boolean nonCommercial) {
        this.nonCommercial = nonCommercial;
        return this;
    }

    public LicenseSummary withEducational(boolean educational) {
        this.educational = educational;
        return this;
    }

    /**
     * Keys keep insertion order. licenseId, edition and tokenExpires are left out when null, while
     * the four flags are always written. Example: new
     * LicenseSummary().withEducational(true).toMap() gives {proofOfConcept=false,
     * projectLicense=false, nonCommercial=false, educational=true}.
     */
    public Map<String, String> toMap() {
        Map<String, String> map = new LinkedHashMap<>();
        if (licenseId != null) {
            map.put("licenseId", licenseId);
        }
        if (edition != null) {
            map.put("edition", edition.name());
        }
        if (tokenExpires != null) {
            // Instant.toString writes ISO-8601 text, which Instant.parse in fromMap reads back.
            map.put("tokenExpires", tokenExpires.toString());
        }
        map.put("proofOfConcept", Boolean.toString(proofOfConcept));
        map.put("projectLicense", Boolean.toString(projectLicense));
        map.put("nonCommercial", Boolean.toString(nonCommercial));
        map.put("educational", Boolean.toString(educational));
        return map;
    }

    /**
     * A missing key leaves its field null, or false for a flag, because Boolean.parseBoolean(null)
     * is false; any text other than "true" (case ignored) is also false. Each value must be a
     * String, or the casts throw ClassCastException, and an unknown edition name makes
     * Edition.valueOf throw IllegalArgumentException.
     */
    public static LicenseSummary fromMap(Map map) {
        Object edition = map.get("edition");
        Object tokenExpires = map.get("tokenExpires");
        return new LicenseSummary()
                .withLicenseId((String) map.get("licenseId"))
                .withEdition(edition == null ? null : Edition.valueOf((String) edition))
                .withTokenExpires(tokenExpires == null ? null : Instant.parse((String) tokenExpires))
                .withProofOfConcept(Boolean.parseBoolean((String) map.get("proofOfConcept")))
                .withProjectLicense(Boolean.parseBoolean((String) map.get("projectLicense")))
                .withNonCommercial(Boolean.parseBoolean((String) map.get("nonCommercial")))
                .withEducational(Boolean.parseBoolean((String) map.get("educational")));
    }

    @Override
    public String toString() {
        return toMap().toString();
    }
}
