package try_.byte_.do_.http;

/**
 * HttpRequest sends anything other than GET as POST.
 */
public enum HttpMethod {
    GET, POST
}
