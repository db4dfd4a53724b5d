package t3.common.auth.http;

import java.io.IOException;

/**
 * A prepared HTTP request; {@link #execute()} sends it and reads the whole answer.
 */
public interface HttpRequest2 {

    /**
     * The answer comes back whole, whatever its status code; only failures to send or read throw.
     */
    HttpResponse execute() throws IOException;
}
