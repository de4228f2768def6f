/*
 * An immutable wrapper: the constructor fixes the value and it is only read after that.
 */
package com.nd.commplatform.entry;

/**
 * Whether paying asks for the pay password: 1 yes, 0 no.
 */
public class NDCanPayPassword
{
    private final int value;

    public NDCanPayPassword(int value)
    {
        this.value = value;
    }

    public int value()
    {
        return value;
    }
}
