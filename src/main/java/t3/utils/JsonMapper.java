package t3.utils;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.util.List;

import t3.dataman.gui.banner.push.model.ApiError;
import t3.dataman.gui.banner.push.model.ApiResponse;
import t3.dataman.gui.banner.push.model.NoticeDto;

/** Reads JSON with one shared Jackson mapper. */
public final class JsonMapper {

    /**
     * Configured once and shared. Unknown JSON fields are ignored rather than failing the read.
     */
    private static final ObjectMapper MAPPER = new ObjectMapper()
            .configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);

    private JsonMapper() {
    }

    public static <T> T fromJson(String json, Class<T> type) throws JsonProcessingException {
        return MAPPER.readValue(json, type);
    }

    /**
     * The notice server's answer: its error object when it has one, else its "data" list read as
     * notices (an absent list reads as empty).
     */
    public static ApiResponse readApiResponse(String json) throws JsonProcessingException {
        JsonNode root = MAPPER.readTree(json);
        JsonNode error = ApiResponse.extractError(root);
        // An explicit JSON null error counts as no error. A real error wins over any data also
        // present.
        if (error != null && !error.isNull()) {
            return new ApiResponse(MAPPER.treeToValue(error, ApiError.class));
        }
        JsonNode data = ApiResponse.extractData(root);
        // Missing or null data gives an empty list, never null.
        if (data == null || data.isNull()) {
            return ApiResponse.ofData(List.of());
        }
        // The TypeReference keeps the element type, so items become NoticeDto rather than maps.
        return ApiResponse.ofData(MAPPER.convertValue(data, new TypeReference<List<NoticeDto>>() {
        }));
    }
}
