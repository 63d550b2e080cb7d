/*
 * Bundles a display title, an icon and an Intent describing one choice.
 */
package com.app.ulocal.croppackage;

import android.content.Intent;
import android.graphics.drawable.Drawable;

public class CropOption {

    public CharSequence title;
    public Drawable icon;
    public Intent appIntent;

}
