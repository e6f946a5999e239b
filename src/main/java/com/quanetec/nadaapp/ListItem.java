/*
 * Holds a row's display name, numeric id and marked flag; all three are set once in the
 * constructor.
 */
package com.quanetec.nadaapp;

public class ListItem
	{
	private String _name;
	private Integer _id;
	private Boolean _marked;
	
	public ListItem(String name, Integer id, Boolean marked) 
		{
		this._name = name;
		this._id = id;
		this._marked = marked;
		}
	
	public String getName()
		{
		return this._name;
		}

	public Integer getId()
		{
		return this._id;
		}

	public Boolean isMarked()
		{
		return this._marked;
		}
	}
