package ru.fenvaro.sdk;

import android.app.Activity;
import android.app.Fragment;
import android.os.Bundle;

import ru.fenvaro.internal.FenvaRoImpl;
import ru.fenvaro.internal.StaticActivityHolder;

/**
 * Forwards fragment lifecycle events to the shared FenvaRoImpl. Each callback reports its own code
 * to onFragmentEvent: start 0, stop 1, pause 2, resume 3, destroy view 4.
 */
public class FenvaRoFragment extends Fragment {

    private StaticActivityHolder activityHolder;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // onAttach runs before onCreate, so activityHolder is already set when onCreate uses it.
        activityHolder = new StaticActivityHolder(activity);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activityHolder.restoreActivity();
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
        ((FenvaRoImpl) FenvaRo.getInstance()).onFragmentEvent(3);
        ((FenvaRoImpl) FenvaRo.getInstance()).startLocationAndShow();
    }

    @Override
    public void onPause() {
        super.onPause();
        ((FenvaRoImpl) FenvaRo.getInstance()).onFragmentEvent(2);
    }

    @Override
    public void onStop() {
        super.onStop();
        ((FenvaRoImpl) FenvaRo.getInstance()).onFragmentEvent(1);
    }

    @Override
    public void onStart() {
        super.onStart();
        ((FenvaRoImpl) FenvaRo.getInstance()).onFragmentEvent(0);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        ((FenvaRoImpl) FenvaRo.getInstance()).onFragmentEvent(4);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

}
