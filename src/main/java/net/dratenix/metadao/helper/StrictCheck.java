/*
 * Guard that throws IllegalArgumentException when given null and otherwise does nothing.
 */
package net.dratenix.metadao.helper;

public final class StrictCheck {

    private StrictCheck() {
    }

    public static void isNotNull(Object value) {
        if (value == null) {
            throw new IllegalArgumentException("value must not be null");
        }
    }
}
