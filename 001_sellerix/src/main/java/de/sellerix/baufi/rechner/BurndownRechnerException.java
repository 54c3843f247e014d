/*
 * Checked exception naming which bound the change date broke; the message is the constant's name,
 * e.g. DATE_OUT_OF_UPPER_BOUND.
 */
package de.sellerix.baufi.rechner;

/**
 * Das Datum der Ratenänderung liegt außerhalb der Zinsbindung.
 */
public class BurndownRechnerException extends Exception {

    public enum Type {
        DATE_OUT_OF_LOWER_BOUND, DATE_OUT_OF_UPPER_BOUND
    }

    private final Type type;

    public BurndownRechnerException(Type type) {
        super(type.name());
        this.type = type;
    }

    public Type getType() {
        return type;
    }
}
