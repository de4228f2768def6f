/*
 * Pairs an amount with the NdVirtualCurrency it is counted in, so the balance is read together
 * with that currency's name, unit and ratio.
 */
package com.nd.commplatform.entry;

/**
 * Balance in the app's virtual currency.
 */
public class NdVirtualCurrencyBalance
{
    private double balance;
    private NdVirtualCurrency currency;

    public double getBalance()
    {
        return balance;
    }

    public void setBalance(double balance)
    {
        this.balance = balance;
    }

    public NdVirtualCurrency getCurrency()
    {
        return currency;
    }

    public void setCurrency(NdVirtualCurrency currency)
    {
        this.currency = currency;
    }
}
