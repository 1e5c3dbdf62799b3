/*
 * Abstract unit that ties a Form and a Notification to a unit id and an int display type, and
 * shows them in a Context. Besides the plain getter, getNotification has overloads taking a title,
 * message and icon, or a tag.
 */
package ru.fenvaro.sdk;

import android.content.Context;
import android.graphics.Bitmap;

public abstract class Unit {

    public abstract Form getForm();

    public abstract Notification getNotification();

    public abstract Notification getNotification(String title, String message, Bitmap icon);

    public abstract Notification getNotification(String tag);

    public abstract int getDisplayType();

    public abstract String getUnitId();

    public abstract void setForm(Form form);

    public abstract void setNotification(Notification notification);

    public abstract void setDisplayType(int displayType);

    public abstract void setUnitId(String unitId);

    public abstract void show(Context context);

}
