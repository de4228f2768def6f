/*
 * Sex of a user, where NULL is an enum value and not a null reference.
 */
package com.nd.commplatform.entry;

/**
 * 性别
 */
public enum NdSex
{
    NULL, Male, Female;
}
