/*
 * Two row kinds whose ordinals, 0 and 1, are used as the view-type numbers that rows return.
 */
package com.app.ulocal.views;

public enum RowType 
{
	RIGHT_ROW,
	LEFT_ROW
}
