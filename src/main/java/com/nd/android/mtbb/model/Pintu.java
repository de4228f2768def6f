/*
 * Declares an empty public class with no fields, constructors or methods.
 */
package com.nd.android.mtbb.model;

public class Pintu {

}
