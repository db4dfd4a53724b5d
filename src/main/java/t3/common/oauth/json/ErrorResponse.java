/*
 * Jackson binding for an OAuth error body: the error string and its optional description, with
 * unknown fields ignored.
 */
package t3.common.oauth.json;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

@JsonIgnoreProperties(ignoreUnknown = true)
public class ErrorResponse
{
    @JsonProperty("error")
    private String error;

    @JsonProperty("error_description")
    private String errorDescription;

    public String getError()
    {
        return this.error;
    }

    public String getErrorDescription()
    {
        return this.errorDescription;
    }
}
