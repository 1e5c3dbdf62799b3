/*
 * Unchecked SDK exception that carries only a message string.
 */
package ru.fenvaro.sdk;

public class FenvaRoException extends RuntimeException {

    public FenvaRoException(String str)
        {
        super(str);
        }

    }
