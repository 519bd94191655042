// Stand-in for AE2's IActionSource (host stub for the GTOEX build): who asks a storage to act.
package appeng.api.networking.security;

public interface IActionSource {
    static IActionSource empty() {
        return new IActionSource() {
        };
    }
}
