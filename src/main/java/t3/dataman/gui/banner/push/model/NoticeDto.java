/*
 * Jackson binding target for a single notice as received in JSON, holding raw strings that
 * Notice.fromDto later parses into typed values. Unknown JSON members are ignored, so extra server
 * fields do not break parsing. Absent members leave strings and lists null and optional false.
 */
package t3.dataman.gui.banner.push.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.List;

@JsonIgnoreProperties(ignoreUnknown = true)
public class NoticeDto {

    /**
     * The JSON member names match the field names; the annotations fix them independently of the
     * getter names.
     */
    @JsonProperty("messageId")
    private String messageId;
    @JsonProperty("title")
    private String title;
    @JsonProperty("message")
    private String message;
    /**
     * Edition names are display strings such as the ones matched case-insensitively in
     * Notice.parseEdition; fromDto requires this list to be present.
     */
    @JsonProperty("editions")
    private List<String> editions;
    /**
     * Constraint strings in the forms accepted by VersionConstraintParser, for example "<1.2",
     * ">1.2", "1.2 - 1.5" or "1.2"; may be absent.
     */
    @JsonProperty("versions")
    private List<String> versions;
    @JsonProperty("optional")
    private boolean optional;

    public List<String> getEditions() {
        return editions;
    }

    public void setEditions(List<String> editions) {
        this.editions = editions;
    }

    public String getMessageId() {
        return messageId;
    }

    public void setMessageId(String messageId) {
        this.messageId = messageId;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public List<String> getVersions() {
        return versions;
    }

    public void setVersions(List<String> versions) {
        this.versions = versions;
    }

    public boolean isOptional() {
        return optional;
    }

    public void setOptional(boolean optional) {
        this.optional = optional;
    }
}
