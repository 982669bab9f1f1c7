/*
 * Lists three stages of handling an ad response: before, after and failed.
 */
package unnamed;

/**
 * States of processing an ad response.
 */
public enum RequestState {
    REQUEST_WILL_PROCESS_RESPONSE,
    REQUEST_DID_PROCESS_RESPONSE,
    REQUEST_FAILED_TO_PROCESS_RESPONSE
}
