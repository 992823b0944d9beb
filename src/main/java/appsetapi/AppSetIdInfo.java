/*
 * Immutable pair of an app set id and the integer scope it applies to.
 */
package appsetapi;

/** An app set id and its scope. */
public final class AppSetIdInfo {
    public final String id;
    public final int scope;

    public AppSetIdInfo(String id, int scope) {
        this.id = id;
        this.scope = scope;
    }
}
