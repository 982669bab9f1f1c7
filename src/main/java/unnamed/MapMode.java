/*
 * Declaration order fixes the ordinals at 0 to 2, so new modes should only be appended.
 */
package unnamed;

/**
 * Interaction mode of the map tab. Only the ordinal leaves the app code (in tile log ids).
 */
public enum MapMode {
	omNotInitialized,
	omNormal,
	omBaseCreation
}
