/*
 * Bridges the ad service's two callbacks onto one Promise: a response completes it with that
 * value, and an error message is wrapped in a plain Exception.
 */
package unnamed;

/**
 * Completes the promise with the ad service's answer: set on a result, failed on an error.
 */
public final class ServiceResultCallback {
    public final Promise promise;

    public ServiceResultCallback(ServiceCallbackAdapter owner, Promise promise) {
        this.promise = promise;
    }

    public void onResult(Object response) {
        promise.set(response);
    }

    public void onError(String message) {
        promise.setException(new Exception(message));
    }
}
