/*
 * Immutable row of the contacts table, holding number, name, number_exactly and selected as
 * strings.
 */
package com.ixbelor.onetouch;

public class List_Item1 {
	private String number;
	private String number_exactly;
	private String name;
	private String selected;
	
	public  String getNumber() {
		return number;
	}
	
	public String getSelected() {
		return selected;
	}
	
	public String getNumber_exactly() {
		return number_exactly;
	}
	public String getName() {
		return name;
	}
	/**
	 * Arguments follow the column order number, name, number_exactly, selected that DB's contact
	 * queries read.
	 */
	public List_Item1(String number, String name,String number_exactly,String selected) 
	{
		super();
		this.number=number;
		this.number_exactly=number_exactly;
		this.name=name;
		this.selected=selected;
		
	}

}
