/*
 * Declares an empty public class with no fields, methods or behavior.
 */
package com.nd.commplatform.pay.ui;

public class ReservedHolder
{
}
