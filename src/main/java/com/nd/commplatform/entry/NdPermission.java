/*
 * Groups a user's privacy settings: who may add them as a friend, the pay-password setting, and a
 * plain int setting written by setCanPassword.
 */
package com.nd.commplatform.entry;

/**
 * Privacy permissions of a user.
 */
public class NdPermission
{
    /**
     * Both enum-typed fields stay null until set.
     */
    private NdAddFriendPermission addFriendPermission;
    private NDCanPayPassword canPayPassword;
    private int canPassword;

    public NdAddFriendPermission getAddFriendPermission()
    {
        return addFriendPermission;
    }

    public void setAddFriendPermission(NdAddFriendPermission addFriendPermission)
    {
        this.addFriendPermission = addFriendPermission;
    }

    public NDCanPayPassword getCanPayPassword()
    {
        return canPayPassword;
    }

    public void setCanPayPassword(NDCanPayPassword canPayPassword)
    {
        this.canPayPassword = canPayPassword;
    }

    public void setCanPassword(int canPassword)
    {
        this.canPassword = canPassword;
    }
}
