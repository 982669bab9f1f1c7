/*
 * Choice among both IP versions, IPv4 only, or IPv6 only.
 */
package unnamed;

public enum IpVersion {
BOTH,
IPV4_ONLY,
IPV6_ONLY
}
