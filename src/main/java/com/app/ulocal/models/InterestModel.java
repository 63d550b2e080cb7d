package com.app.ulocal.models;

/**
 * An interest (food, fun or culture) and its server id; also an Interest table row. The same
 * thing as a user's interest, under the name the interest list and its DAO use.
 */
public class InterestModel extends UserInterestModel {
}
