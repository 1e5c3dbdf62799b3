/*
 * Immutable pair of a text and an enabled flag. Only code in this package can create one, but any
 * code can read it.
 */
package ru.fenvaro.internal;

public final class TextFlag {
    private final String text;
    private final boolean enabled;

    TextFlag(String text, boolean enabled) {
        this.text = text;
        this.enabled = enabled;
    }

    public final String getText() {
        return text;
    }

    public final boolean getEnabled() {
        return enabled;
    }
}
