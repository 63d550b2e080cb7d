package com.app.ulocal.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;

import java.util.Stack;

/**
 * @description: This is used to switch from one activity to another activity.
 */
public class UiUtils {

    /**
     * Activities registered through addActivityToStack stay here until removed. The clearing
     * methods finish them starting from the most recently added.
     */
    public static Stack<Activity> ACTIVITY_STACK = new Stack<Activity>();

    /**
     * @param currentActivity,     current activity
     * @param otherActivityClass , next activity
     * @description: This is used to switch from one activity to another activity and finish the current Activity.
     */
    public static void switchToActivity(Activity currentActivity, Class<?> otherActivityClass) {
        // The next screen is started before this one is finished, so the current activity closes
        // only after the switch has been requested.
        Intent intent = new Intent(currentActivity, otherActivityClass);
        /**
         * Navigates to next activity
         */
        currentActivity.startActivity(intent);
        /**
         * current activity is finished
         */
        currentActivity.finish();
    }

    /**
     * @param currentActivity    ,     current activity
     * @param otherActivityClass , next activity
     * @description: This is used to switch from one activity to another activity and does not finish the current Activity.
     */
    public static void goToActivity(Activity currentActivity, Class<? extends Activity> otherActivityClass) {
        Intent intent = new Intent(currentActivity, otherActivityClass);
        /**
         * Navigates to next activity
         */
        currentActivity.startActivity(intent);
    }

    /**
     * @param currentActivity    ,current activity
     * @param otherActivityClass , next activity
     * @description: This is used to switch from one activity to another activity and does not finish the current Activity. It also clear the components of previous activity.
     * It is used to clear the activity while passing through activity components.
     */
    public static void switchAndClearActivity(Activity currentActivity, Class<?> otherActivityClass) {
        Intent intent = new Intent(currentActivity, otherActivityClass);
        // CLEAR_TOP: if the target activity is already in the task, the activities above it are
        // finished instead of a new copy being stacked. The current activity is not finished here.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        /**
         * Navigates to next activity
         */
        currentActivity.startActivity(intent);
    }

    /**
     * <p>This is for customized font style.
     * </p>
     *
     * @param fontName
     * @return tf
     */
    public static Typeface createTypeFace(Context application, String fontName) {
        // fontName is a file name under assets/fonts, including its extension. For example,
        // "a.ttf" is read from "fonts/a.ttf".
        Typeface tf = Typeface.createFromAsset(application.getApplicationContext().getAssets(), "fonts/" + fontName);
        return tf;
    }

    public static void addActivityToStack(Activity activity) {
        ACTIVITY_STACK.add(activity);
        Logger.debug("" + ACTIVITY_STACK.size());
    }

    public static void clearActivityStack() {
        // Walks from the last index down, so removing entry i never shifts entries that have not
        // been visited yet.
        for (int i = ACTIVITY_STACK.size() - 1; i >= 0; i--) {
            ACTIVITY_STACK.get(i).finish();
            ACTIVITY_STACK.removeElement(ACTIVITY_STACK.get(i));
            Logger.debug("" + ACTIVITY_STACK.size());
        }
    }

    /**
     * This is for completely logout with removing all activity from the stack
     */
    public static void clearnRemoveAllActivityStack() {
        // Same top-down walk as clearActivityStack, followed by clear().
        for (int i = ACTIVITY_STACK.size() - 1; i >= 0; i--) {
            ACTIVITY_STACK.get(i).finish();
            ACTIVITY_STACK.removeElement(ACTIVITY_STACK.get(i));
            Logger.debug("" + ACTIVITY_STACK.size());
        }

        ACTIVITY_STACK.clear();
    }

    /**
     * Removes only the first matching entry. Nothing changes if the activity was never added.
     */
    public static void removeActivityOnFinish(Activity activity) {
        ACTIVITY_STACK.removeElement(activity);
    }

}
