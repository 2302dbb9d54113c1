/*
 * Names the two request methods that HttpRequest can send: GET and POST.
 */
package sdk.client.core.http;

public enum HttpMethod {
    GET, POST
}
