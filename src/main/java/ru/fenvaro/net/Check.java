package ru.fenvaro.net;

/**
 * A class with static methods to assist performing runtime checks.
 */
final class Check {

	/**
	 * Checks that the condition provided in "check" is true.
	 * If the condition is false, an AssertionError is thrown
	 * containing the string specified in message.
	 * 
	 * @param check
	 *           The condition to test
	 * @param message
	 *           The message to include in the AssertionError
	 */
    public static void check(boolean check, String message) {
        // AssertionError is an Error, so catch (Exception) does not stop it, and it is thrown
        // whether or not JVM assertions are enabled.
        if (!check)
            throw new AssertionError(message);
    }
}
