/*
 * Lists the supported languages; each shows itself by looking up its key in the bundle BaufiModel
 * currently holds.
 */
package de.sellerix.baufi.client.model;

public enum Language {

    /**
     * Deutsch.
     */
    DE("lang.de"),
    /**
     * Englisch.
     */
    EN("lang.en");

    private final String displayNameKey;

    private Language(String displayNameKey) {
        this.displayNameKey = displayNameKey;
    }

    @Override
    public String toString() {
        return BaufiModel.getInstance().getBundle().getString(displayNameKey);
    }
}
