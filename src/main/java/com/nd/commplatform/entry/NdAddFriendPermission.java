/*
 * A mutable pair of a user's uin and permission code; the setter takes any int, and nothing limits
 * it to the three values.
 */
package com.nd.commplatform.entry;

/**
 * Add-friend permission of a user: 0, 1 or 2 as the server sends it.
 */
public class NdAddFriendPermission
{
    private int canAddFriend;
    private String uin;

    public int getCanAddFriend()
    {
        return canAddFriend;
    }

    public void setCanAddFriend(int canAddFriend)
    {
        this.canAddFriend = canAddFriend;
    }

    public String getUin()
    {
        return uin;
    }

    public void setUin(String uin)
    {
        this.uin = uin;
    }
}
