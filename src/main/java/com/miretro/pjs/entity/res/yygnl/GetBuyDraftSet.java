/*
 * Buy-draft settings: bank type, amount bounds and date bounds, all held as strings. Only the bank
 * type is converted to a number.
 */
package com.miretro.pjs.entity.res.yygnl;

public class GetBuyDraftSet
{
	private String bankType;
	private String minAmount;
	private String maxAmount;
	private String lowerDate;
	private String upperDate;

	/**
	 * Returns -1 when bankType is null or not an integer, so "abc" yields -1 and "3" yields 3.
	 */
	public int getBankType()
	{
		int b = -1;
		try
		{
			b = Integer.valueOf(bankType);
		} catch (Exception e)
		{
		}
		return b;
	}

	public String getMinAmount()
	{
		return minAmount;
	}

	public String getMaxAmount()
	{
		return maxAmount;
	}

	public String getLowerDate()
	{
		return lowerDate;
	}

	public String getUpperDate()
	{
		return upperDate;
	}
}
