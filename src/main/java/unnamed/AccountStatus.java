/*
 * Names four account states in a fixed declared order.
 */
package unnamed;

public enum AccountStatus {
    uaNo, uaNew, uaYes, uaLost
}
