/*
 * Immutable row of the tasks table, holding num, str, respons, active and typ as strings.
 */
package com.ixbelor.onetouch;

public class List_Item2 {
	private String num;
	private String str;
	private String respons;
	private String active;
	private String typ;
	
	public String getNum() {
		return num;
	}
	public String getStr() {
		return str;
	}
	public String getRespons() {
		return respons;
	}
	public String getActive() {
		return active;
	}
	public String getTyp() {
		return typ;
	}
	/**
	 * Arguments follow the column order num, str, respons, active, typ that DB's task queries
	 * select.
	 */
	public List_Item2(String num, String str,String respons,String active,String typ) 
	{
		super();
		this.num=num;
		this.str=str;
		this.respons=respons;
		this.active=active;
		this.typ=typ;
		
	}

}
