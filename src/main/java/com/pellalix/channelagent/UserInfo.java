/*
 * Holds one player's account, role, zone, currency and server-address details as a plain mutable
 * record; callers fill it through the Set methods and read it back through the matching Get
 * methods, with nothing done to the values in between.
 */
package com.pellalix.channelagent;

/**
 * No constructor is declared, so a new instance has null in every String field and 0 in every int
 * field until the matching setter runs. Setters accept any value, including null or negative
 * numbers, and keep only the latest one. equals is not overridden, so two instances holding the
 * same values still compare unequal.
 */
public final class UserInfo {
	private String accountId;
    private int currency;
    private int diamond;
    private String partyName;
    private int roleId;
    private int roleLevel;
    private String roleName;
    /**
     * Kept as a String, so its format is whatever the caller passed in; nothing here parses or
     * checks it.
     */
    private String roleCreateTime;
    /**
     * Stored exactly as given; this class neither computes nor verifies it.
     */
    private String sign;
    private int vip;
    private int zoneId;
    private String zoneName;    
    private String IP;
    private String loginUrl;
    private String chargeUrl;
    private String profession;

    
    public String GetAccountId()
    {
        return accountId;
    }
    public String GetChargeUrl()
    {
        return chargeUrl;
    }
    public int GetCurrency()
    {
        return currency;
    }
    public int GetDiamond()
    {
        return diamond;
    }
    public String GetIP()
    {
        return IP;
    }
    public String GetLoginUrl()
    {
        return loginUrl;
    }
    public String GetPartyName()
    {
        return partyName;
    }
    public String GetProfession()
    {
        return profession;
    }
    public String GetRoleCreateTime()
    {
        return roleCreateTime;
    }
    public int GetRoleId()
    {
        return roleId;
    }
    public String GetRoleName()
    {
        return roleName;
    }
    public String GetSign()
    {
        return sign;
    }
    public int GetVip()
    {
        return vip;
    }
    public int GetZoneId()
    {
        return zoneId;
    }
    public String GetZoneName()
    {
        return zoneName;
    }
    /**
     * roleLevel is read here and written by SetRoleLevel.
     */
    public int GeteRoleLevel()
    {
        return roleLevel;
    }
    public void SetAccountId(String value)
    {
        accountId = value;
    }
    public void SetChargeUrl(String value)
    {
        chargeUrl = value;
    }
    public void SetCurrency(int value)
    {
        currency = value;
    }
    public void SetDiamond(int value)
    {
        diamond = value;
    }
    public void SetIP(String value)
    {
        IP = value;
    }
    public void SetLoginUrl(String value)
    {
        loginUrl = value;
    }
    public void SetPartyName(String value)
    {
        partyName = value;
    }
    public void SetProfession(String value)
    {
        profession = value;
    }
    public void SetRoleCreateTime(String value)
    {
        roleCreateTime = value;
    }
    public void SetRoleId(int value)
    {
        roleId = value;
    }
    public void SetRoleLevel(int value)
    {
        roleLevel = value;
    }
    public void SetRoleName(String value)
    {     
        roleName = value;
    }
    public void SetSign(String value)
    {
        sign = value;
    }
    public void SetVip(int value)
    {
        vip = value;
    }
    public void SetZoneId(int value)
    {
        zoneId = value;
    }
    public void SetZoneName(String value)
    {
        zoneName = value;
    }
}
