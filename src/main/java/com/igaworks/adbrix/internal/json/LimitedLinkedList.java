package com.igaworks.adbrix.internal.json;

import com.igaworks.adbrix.Adbrix;

import java.util.LinkedList;

/**
 * LinkedList that refuses add and offer once it holds limit elements; other insert methods are not
 * limited.
 */
public class LimitedLinkedList extends LinkedList{

	private int limit;
	
	public LimitedLinkedList(int limit){
		this.limit = limit;
	}
	
	@Override
	public boolean add(Object object){
		if(this.size() >= this.limit){
			Adbrix.getInstance().getLogger().w("ArrayListHasLimit", "The allowable number has been exceeded. This element is not inserted.");
			return false;
		}
		else
			return super.add(object);
	}
	
	@Override
	public boolean offer(Object object){
		if(this.size() >= this.limit){
			Adbrix.getInstance().getLogger().w("ArrayListHasLimit", "The allowable number has been exceeded. This element is not inserted.");
			return false;
		}
		else
			return super.offer(object);
	}
}
