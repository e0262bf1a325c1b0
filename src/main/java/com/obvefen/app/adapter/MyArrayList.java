/*
 * ArrayList subclass whose clear only calls the inherited clear.
 */
package com.obvefen.app.adapter;

import java.util.ArrayList;

public class MyArrayList extends ArrayList{
		
	@Override
	public void clear() {
		super.clear();
	}  
}
