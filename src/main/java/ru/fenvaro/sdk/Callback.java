/*
 * Reports an SDK call's outcome: finished with a Unit, or failed.
 */
package ru.fenvaro.sdk;

public interface Callback {

    void onFinished(FenvaRo fenvaro, Unit unit);
    void onFailed(FenvaRo fenvaro, Exception exception);

}
