/*
 * Abstract form content: a title, a message and a linked Unit, each with a setter and getter. show
 * presents the form in a given Context.
 */
package ru.fenvaro.sdk;

import android.content.Context;

public abstract class Form {

    public abstract void setMessage(String message);

    public abstract void setTitle(String title);

    public abstract void setUnit(Unit unit);

    public abstract String getMessage();

    public abstract String getTitle();

    public abstract Unit getUnit();

    public abstract void show(final Context context);

}
