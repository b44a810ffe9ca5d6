package com.bugtags.library.agent.instrumentation;

import java.io.IOException;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpUriRequest;

/**
 * Stand-in for the HttpInstrumentation class of the Bugtags SDK, which is not served. It only
 * sends the request through the client it is given and returns that client's response.
 */
public class HttpInstrumentation {

    public static HttpResponse execute(HttpClient client, HttpUriRequest request) throws IOException {
        return client.execute(request);
    }
}
