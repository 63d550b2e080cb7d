package com.app.ulocal.models;

/**
 * One call window of the call settings, in seconds after midnight GMT: the same thing as a
 * profile's call window, under the name the call settings use.
 */
public class CallTimesModel extends UserCallTimeModel {
}
