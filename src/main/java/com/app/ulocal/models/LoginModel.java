/*
 * Empty class with no fields or methods.
 */
package com.app.ulocal.models;

public class LoginModel {
}
