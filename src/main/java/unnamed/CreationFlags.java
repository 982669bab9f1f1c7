/*
 * Lists the three creation states a map point can have.
 */
package unnamed;

/**
 * What a map point allows for turf creation. The ordinals (0, 1, 2) are combined as bit flags, so
 * the order must stay as it is.
 */
public enum CreationFlags {
	bcsNone,
	bcsCreation,
	bcsExclusion
}
