/*
 * Contract for handling an ad request, plus a deprecated method that formats a request as a
 * string.
 */
package unnamed;

public interface RequestHandler {

    @Deprecated
    String formatRequest(AdRequestInfo request);


    void handleRequest(AdRequestInfo request);

}
