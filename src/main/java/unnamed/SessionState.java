/*
 * States of a session check; SocketManager connects only when the state is ssOK.
 */
package unnamed;

public enum SessionState {
    ssUnsure, ssChecking, ssOK, ssBadRequest
}
