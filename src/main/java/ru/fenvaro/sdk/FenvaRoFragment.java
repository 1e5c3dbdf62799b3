package ru.fenvaro.sdk;

import android.app.Activity;
import android.app.Fragment;
import android.os.Bundle;

import ru.fenvaro.internal.FenvaRoImpl;
import ru.fenvaro.internal.StaticActivityHolder;

/**
 * Forwards fragment lifecycle events to the shared FenvaRoImpl. Each callback reports its own code
 * to onDialogResult: start 0, stop 1, pause 2, resume 3, destroy view 4.
 */
public class FenvaRoFragment extends Fragment {

    private StaticActivityHolder dispatcher;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // onAttach runs before onCreate, so dispatcher is already set when onCreate uses it.
        dispatcher = new StaticActivityHolder(activity);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        dispatcher.restoreActivity();
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    /**
     * Reports code 3 first, then starts location and display.
     */
    @Override
    public void onResume() {
        super.onResume();
        ((FenvaRoImpl) FenvaRo.getInstance()).onDialogResult(FenvaRo.AW_STATE_OPENING_SESSION_FAILED);
        ((FenvaRoImpl) FenvaRo.getInstance()).startLocationAndShow();
    }

    @Override
    public void onPause() {
        super.onPause();
        ((FenvaRoImpl) FenvaRo.getInstance()).onDialogResult(2);
    }

    @Override
    public void onStop() {
        super.onStop();
        ((FenvaRoImpl) FenvaRo.getInstance()).onDialogResult(1);
    }

    @Override
    public void onStart() {
        super.onStart();
        ((FenvaRoImpl) FenvaRo.getInstance()).onDialogResult(FenvaRo.AW_STATE_SESSION_CLOSED);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        ((FenvaRoImpl) FenvaRo.getInstance()).onDialogResult(4);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

}
