package com.sydavio.extend;

/**
 * One dazcoin record: what was done, when (text), and the coins it added or took.
 */
public class DazCoinItem {

	private String Action;
	private String ActionDate;
	private int Cost=0;

	public String getAction() {
		return Action;
	}
	public void setAction(String action) {
		Action = action;
	}
	public String getActionDate() {
		return ActionDate;
	}
	public void setActionDate(String actionDate) {
		ActionDate = actionDate;
	}
	public int getCost() {
		return Cost;
	}
	public void setCost(int cost) {
		Cost = cost;
	}
}
