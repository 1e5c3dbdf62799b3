package ru.fenvaro.sdk;

import android.app.Activity;
import android.app.Application;
import android.view.View;

import java.util.Date;

import ru.fenvaro.internal.FenvaRoImpl;

/**
 * Public entry point of the SDK. getInstance always yields an FenvaRoImpl, which the fragment and
 * internal code cast to.
 */
public abstract class FenvaRo {

    public static final int AW_GENDER_UNKNOWN = 0;
    public static final int AW_GENDER_MALE = 1;
    public static final int AW_GENDER_FEMALE = 2;
    /**
     * Session states returned by getFenvaroState.
     */
    public static final int AW_STATE_SESSION_CLOSED = 0;
	public static final int AW_STATE_OPENING_SESSION = 1;
    public static final int AW_STATE_SESSION_OPENED = 2;
    public static final int AW_STATE_OPENING_SESSION_FAILED = 3;
    public static final int AW_STATE_CLOSING_SESSION = 4;
    /**
     * Display types for the displayType argument of saveMoment.
     */
    public static final int AW_DISPLAY_TYPE_FORM = 1;
    public static final int AW_DISPLAY_TYPE_NOTIFICATION_AT_BOTTOM = 2;
    public static final int AW_DISPLAY_TYPE_NOTIFICATION_AT_TOP = 3;
    public static final String AW_SDK_VERSION = "1.0.12";

    /**
     * Created on the first getInstance call and then shared by every later caller.
     */
    private static FenvaRoImpl fenvaro = null;

    /**
     * Creates the instance on first use and returns that same object on every call after it.
     */
    public static FenvaRo getInstance() {
        return   (fenvaro == null) ?  (fenvaro = new FenvaRoImpl()) : fenvaro;
    }

    /**  This method allows to initialize an FenvaRo instance
     */
    public static FenvaRo init(Application context, final String apiKey, String senderId) {
        // Delegates to FenvaRoImpl.configure and returns its result.
        return FenvaRoImpl.configure(context, apiKey, senderId);
    }

    /**
     *  This method allows to set an active activity.
     */
    public void setTopActivity(Activity activity) {
        // The call goes to a static method, so it has the same effect whichever FenvaRo instance it
        // is called on.
        FenvaRoImpl.setActivity(activity);
    }

    /** Set an FenvaRo session listener */
	public abstract void setSessionListener(SessionListener listener);

    /**
     * Open an FenvaRo session
     * @param callback listener for session opening event
     */
	public abstract void openSession(Callback callback);

    /**
     * Close the FenvaRo session
     * @param callback listener for session closing event
     */
	public abstract void closeSession(Callback callback);

    /**
     * @return the current session state
     */
    public abstract int getFenvaroState();

    /**
     * Save a moment
     * @param momentName a moment name
     */
	public abstract void saveMoment(String momentName, Callback callback);
	/**
	 * displayType takes one of the AW_DISPLAY_TYPE_* constants.
	 */
	public abstract void saveMoment(String momentName, int displayType, Callback callback);

    public abstract void setUserAlias(String userAlias);

    /**
     * Takes one of the AW_GENDER_* constants.
     */
    public abstract void setUserGender(int userGender);

    public abstract void setUserBirthday(Date userBirthday);

    public abstract void setUserEmail(String userEmail);

    public abstract void setUserFirstname(String userFirstname);

    public abstract void setUserLastname(String userLastname);

    public abstract String getUserAlias();

    public abstract int getUserGender();

    public abstract Date getUserBirthday();

    public abstract String getUserEmail();

    public abstract String getUserFirstname();

    public abstract String getUserLastname();

	public abstract void setCustomNotificationView(View view);

    /**
     * Declares no members.
     */
    public interface FenvaRoAdapter {
    }
}
