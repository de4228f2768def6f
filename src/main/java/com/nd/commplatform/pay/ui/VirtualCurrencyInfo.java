/*
 * Holds a count, a name, a unit, an amount and a description; the fields are public as well as
 * reachable through the getters and setters, and nothing is checked or derived.
 */
package com.nd.commplatform.pay.ui;

public class VirtualCurrencyInfo{
	public int count;
	public String name;
	public String unit;
	public double amount;
	public String description;
	
	public int getCount() {
		return count;
	}
	public void setAmount(double amount) {
		this.amount = amount;
	}
	public void setCount(int count) {
		this.count = count;
	}
	public void setName(String name) {
		this.name = name;
	}
	public String getName() {
		return name;
	}
	public void setUnit(String unit) {
		this.unit = unit;
	}
	public String getUnit() {
		return unit;
	}
	public void setDescription(String description) {
		this.description = description;
	}
	public double getAmount() {
		return amount;
	}
	public String getDescription() {
		return description;
	}
}
