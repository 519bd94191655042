// Stand-in for AE2's Actionable (host stub for the GTOEX build): whether a storage call really changes anything.
package appeng.api.config;

public enum Actionable {
    MODULATE,
    SIMULATE
}
