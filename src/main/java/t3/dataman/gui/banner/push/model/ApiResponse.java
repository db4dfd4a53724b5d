/*
 * Wraps either a data payload or an ApiError for a response, and reads the "data" and "error"
 * members back out of a parsed Jackson tree; with Jackson's get, a missing member yields null
 * rather than an exception.
 */
package t3.dataman.gui.banner.push.model;

import com.fasterxml.jackson.databind.JsonNode;

public class ApiResponse {

    private Object data;
    private ApiError error;

    public ApiResponse() {
    }

    public ApiResponse(Object data) {
        this.data = data;
    }

    public ApiResponse(ApiError error) {
        this.error = error;
    }

    public Object getData() {
        return data;
    }

    public ApiError getError() {
        return error;
    }

    public static ApiResponse ofData(Object data) {
        return new ApiResponse(data);
    }

    public static ApiResponse ofError(String code, String message) {
        return new ApiResponse(new ApiError(code, message));
    }

    public static JsonNode extractData(JsonNode jsonNode) {
        return jsonNode.get("data");
    }

    public static JsonNode extractError(JsonNode jsonNode) {
        return jsonNode.get("error");
    }

}
