package t3.dataman.gui.banner.push.model;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * The error object of an API answer: a code and a message.
 */
public class ApiError {

    private final String code;
    private final String message;

    /**
     * Jackson builds the object through this constructor. A property missing from the JSON becomes
     * null.
     */
    @JsonCreator
    public ApiError(@JsonProperty("code") String code, @JsonProperty("message") String message) {
        this.code = code;
        this.message = message;
    }

    public String getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }
}
