/*
 * Plain holder of six public string fields with getters; the fields can be set directly or through
 * the six-argument constructor.
 */
package com.ixbelor.onetouch;

public class GetData 
{
 public String no;
 public String desc_long;
 public String desc_short;
 public String type;
 public String path;
 public String show;
 
public String getNo() {
	return no;
}

public String getDesc_short() {
	return desc_short;
}
public String getDesc_long() {
	return desc_long;
}
public String getPath() {
	return path;
}
public String getShow() {
	return show;
}
public String getType() {
	return type;
}
public GetData()
 {
	 
 }
/**
 * Takes path before type, unlike the field order, so callers must pass arguments in this order;
 * the no-argument constructor leaves every field null.
 */
public GetData(String no, String desc_long,String desc_short,String path,String type,String show)
{
	this.no=no;
	this.show=show;
	this.type=type;
	this.desc_long=desc_long;
	this.desc_short=desc_short;
	this.path=path;
}

}
