// Stand-in for the AI providers (OpenAI, Azure OpenAI, Anthropic), over plain HTTP on 127.0.0.1 at
// the port given (0 = free port). The program sends its AI requests here when started with
// -Ddataman.ai.url=<getUrl()>. It answers
//  - OpenAI's POST /v1/chat/completions and Azure's POST /openai/deployments/{name}/chat/completions
//    with a chat.completion body,
//  - Anthropic's POST /v1/messages with a message body,
// each with a query it computes from the request: a find (or, when the system prompt asks for
// aggregate queries only, an aggregate) on the first collection the prompt names, filtering on a
// listed field the question mentions with the number the question holds. When the request offers
// tools (the MCP tools of AI Helper Plus) and holds no tool result yet, it calls the "find" tool on
// that collection instead, and once the result comes back it answers with it. It records the
// last request of each provider (getLastRequest) and refuses requests without a key (401).
package stubs;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

public final class AiProvidersStandIn implements AutoCloseable {

    private static final Pattern COLLECTION = Pattern.compile("Collection name: '([^']*)'");
    private static final Pattern FIELDS = Pattern.compile("Fields: ([^\\n]*)");
    private static final Pattern DATABASE = Pattern.compile("Database name:'([^']*)'");
    private static final Pattern NUMBER = Pattern.compile("\\b\\d+(\\.\\d+)?\\b");

    private final HttpServer server;
    private final Map<String, JsonObject> lastRequests = new ConcurrentHashMap<>();
    private final Map<String, String> lastPaths = new ConcurrentHashMap<>();

    private AiProvidersStandIn(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    public static AiProvidersStandIn start(int port) throws IOException {
        return new AiProvidersStandIn(port);
    }

    public String getUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    /** The last request body for "openai", "azure" or "anthropic"; null when none came. */
    public JsonObject getLastRequest(String provider) {
        return lastRequests.get(provider);
    }

    /** The path of the last request for that provider. */
    public String getLastPath(String provider) {
        return lastPaths.get(provider);
    }

    @Override
    public void close() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        JsonObject request;
        try (InputStream in = exchange.getRequestBody()) {
            request = JsonParser.parseString(new String(in.readAllBytes(), StandardCharsets.UTF_8)).getAsJsonObject();
        } catch (RuntimeException e) {
            send(exchange, 400, error("request body is not JSON"));
            return;
        }
        String provider = path.equals("/v1/messages") ? "anthropic"
                : path.startsWith("/openai/deployments/") && path.endsWith("/chat/completions") ? "azure"
                : path.equals("/v1/chat/completions") ? "openai" : null;
        if (provider == null || !"POST".equals(exchange.getRequestMethod())) {
            send(exchange, 404, error("no such endpoint: " + path));
            return;
        }
        String key = exchange.getRequestHeaders().getFirst(switch (provider) {
            case "anthropic" -> "x-api-key";
            case "azure" -> "api-key";
            default -> "Authorization";
        });
        // Only the presence of a key is checked: any non-blank value other than a bare "Bearer "
        // is accepted, unlike the real services, which refuse keys they do not know with 401.
        if (key == null || key.isBlank() || key.equals("Bearer ")) {
            send(exchange, 401, error("missing API key"));
            return;
        }
        lastRequests.put(provider, request);
        lastPaths.put(provider, path);
        send(exchange, 200, provider.equals("anthropic") ? answerAnthropic(request) : answerOpenAi(request, provider));
    }

    private static JsonObject answerOpenAi(JsonObject request, String provider) {
        StringBuilder system = new StringBuilder();
        String question = "";
        String toolResult = null;
        // The reply is built by regular expressions over the system text and the last user
        // message, not by a model, so the same request always gets the same answer.
        for (JsonElement element : request.getAsJsonArray("messages")) {
            JsonObject message = element.getAsJsonObject();
            String role = message.get("role").getAsString();
            String content = text(message.get("content"));
            switch (role) {
                case "system" -> system.append(content).append('\n');
                case "user" -> question = content;
                case "tool" -> toolResult = content;
                default -> { }
            }
        }
        JsonObject message = new JsonObject();
        message.addProperty("role", "assistant");
        String finish = "stop";
        if (request.has("tools") && toolResult == null) {
            JsonObject call = new JsonObject();
            call.addProperty("id", "call_1");
            call.addProperty("type", "function");
            JsonObject function = new JsonObject();
            function.addProperty("name", "find");
            // The tool call always asks for an empty filter, whatever the question says.
            function.addProperty("arguments", findArguments(system.toString()).toString());
            call.add("function", function);
            JsonArray calls = new JsonArray();
            calls.add(call);
            message.add("tool_calls", calls);
            message.add("content", null);
            finish = "tool_calls";
        } else {
            message.addProperty("content", toolResult != null ? toolSummary(toolResult) : query(system.toString(), question));
        }
        JsonObject choice = new JsonObject();
        choice.addProperty("index", 0);
        choice.add("message", message);
        choice.addProperty("finish_reason", finish);
        JsonArray choices = new JsonArray();
        choices.add(choice);
        JsonObject response = new JsonObject();
        // The id is the same on every response, unlike the real service, which gives each
        // completion its own id.
        response.addProperty("id", "chatcmpl-standin");
        response.addProperty("object", "chat.completion");
        response.addProperty("created", System.currentTimeMillis() / 1000);
        response.addProperty("model", request.has("model") ? request.get("model").getAsString() : provider);
        response.add("choices", choices);
        // Token usage is always reported as 1 and 1 here, where the real services report the
        // tokens actually counted.
        response.add("usage", usage("prompt_tokens", "completion_tokens"));
        return response;
    }

    private static JsonObject answerAnthropic(JsonObject request) {
        StringBuilder system = new StringBuilder(request.has("system") ? text(request.get("system")) + "\n" : "");
        String question = "";
        String toolResult = null;
        for (JsonElement element : request.getAsJsonArray("messages")) {
            JsonObject message = element.getAsJsonObject();
            JsonElement content = message.get("content");
            if (content.isJsonArray()) {
                for (JsonElement block : content.getAsJsonArray()) {
                    JsonObject b = block.getAsJsonObject();
                    if ("tool_result".equals(b.get("type").getAsString())) {
                        toolResult = text(b.get("content"));
                    }
                }
            }
            // The direct client sends the system text as an assistant turn before the question.
            if (message.get("role").getAsString().equals("assistant")) {
                system.append(text(content)).append('\n');
            } else if (toolResult == null) {
                question = text(content);
            }
        }
        JsonObject block = new JsonObject();
        String stop = "end_turn";
        if (request.has("tools") && toolResult == null) {
            block.addProperty("type", "tool_use");
            block.addProperty("id", "toolu_1");
            block.addProperty("name", "find");
            block.add("input", findArguments(system.toString()));
            stop = "tool_use";
        } else {
            block.addProperty("type", "text");
            block.addProperty("text", toolResult != null ? toolSummary(toolResult) : query(system.toString(), question));
        }
        JsonArray content = new JsonArray();
        content.add(block);
        JsonObject response = new JsonObject();
        // As with OpenAI, the id is fixed here, while Anthropic gives each message its own id.
        response.addProperty("id", "msg_standin");
        response.addProperty("type", "message");
        response.addProperty("role", "assistant");
        response.addProperty("model", request.get("model").getAsString());
        response.add("content", content);
        response.addProperty("stop_reason", stop);
        response.add("stop_sequence", null);
        response.add("usage", usage("input_tokens", "output_tokens"));
        return response;
    }

    /** The query for the question: on the first collection named, filtering on a field the question names. */
    static String query(String system, String question) {
        Matcher collection = COLLECTION.matcher(system);
        String name = collection.find() ? collection.group(1) : "collection";
        String filter = "{}";
        Matcher fields = FIELDS.matcher(system);
        if (fields.find()) {
            for (String field : fields.group(1).split(",")) {
                String fieldName = field.replaceAll("\\(.*", "").trim();
                Matcher number = NUMBER.matcher(question);
                if (!fieldName.isEmpty() && question.contains(fieldName) && number.find()) {
                    filter = "{\"" + fieldName + "\": " + number.group() + "}";
                    break;
                }
            }
        }
        if (system.contains("aggregation query generator")) {
            return "```javascript\ndb." + name + ".aggregate([{\"$match\": " + filter + "}])\n```";
        }
        return "```javascript\ndb." + name + ".find(" + filter + ")\n```";
    }

    private static JsonObject findArguments(String system) {
        Matcher collection = COLLECTION.matcher(system);
        Matcher database = DATABASE.matcher(system);
        JsonObject arguments = new JsonObject();
        arguments.addProperty("database", database.find() ? database.group(1) : "test");
        arguments.addProperty("collection", collection.find() ? collection.group(1) : "collection");
        arguments.add("filter", new JsonObject());
        return arguments;
    }

    private static String toolSummary(String toolResult) {
        return "The find tool returned:\n" + toolResult + "\n\nTools used: find";
    }

    private static String text(JsonElement content) {
        if (content == null || content.isJsonNull()) {
            return "";
        }
        if (content.isJsonPrimitive()) {
            return content.getAsString();
        }
        StringBuilder text = new StringBuilder();
        for (JsonElement part : content.getAsJsonArray()) {
            JsonObject p = part.getAsJsonObject();
            if (p.has("text")) {
                text.append(p.get("text").getAsString());
            } else if (p.has("content")) {
                text.append(text(p.get("content")));
            }
        }
        return text.toString();
    }

    private static JsonObject usage(String in, String out) {
        JsonObject usage = new JsonObject();
        usage.addProperty(in, 1);
        usage.addProperty(out, 1);
        return usage;
    }

    private static JsonObject error(String message) {
        JsonObject error = new JsonObject();
        JsonObject body = new JsonObject();
        body.addProperty("message", message);
        error.add("error", body);
        return error;
    }

    private static void send(HttpExchange exchange, int status, JsonObject body) throws IOException {
        byte[] bytes = body.toString().getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    public static void main(String[] args) throws Exception {
        AiProvidersStandIn standIn = start(args.length > 0 ? Integer.parseInt(args[0]) : 0);
        System.out.println("AI providers stand-in at " + standIn.getUrl() + ": start the program with -D"
                + "dataman.ai.url=" + standIn.getUrl());
        Runtime.getRuntime().addShutdownHook(new Thread(standIn::close));
        Thread.currentThread().join();
    }
}
