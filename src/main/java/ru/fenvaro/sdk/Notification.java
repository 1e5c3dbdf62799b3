/*
 * Abstract notification model. Its icon, title, message, tag, default background colour, int
 * sticky value and linked Unit each have a setter and getter. A CustomNotificationInterface
 * listener can supply a View for it, and show presents it in a given Context.
 */
package ru.fenvaro.sdk;

import android.content.Context;
import android.graphics.Bitmap;

public abstract class Notification {

    public abstract void setCustomNotificationListener(final CustomNotificationInterface listener);

    public abstract void setIcon(Bitmap icon);

    public abstract void setDefaultBackgroundColor(int color);

    public abstract void setMessage(String message);

    public abstract void setSticky(int sticky);

    public abstract void setTag(String tag);

    public abstract void setTitle(String title);

    public abstract void setUnit(Unit unit);

    public abstract Bitmap getIcon();

    public abstract String getMessage();

    public abstract String getTitle();

    public abstract int getDefaultBackgroundColor();

    public abstract int getSticky();

    public abstract String getTag();

    public abstract Unit getUnit();

    public abstract void show(final Context context);

}
