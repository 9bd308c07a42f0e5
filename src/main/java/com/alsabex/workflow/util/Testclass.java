/*
 * Shows that a HashSet keeps two arrays with equal contents, since arrays use identity equality,
 * so it prints 2; toArray then allocates a new array of length 2.
 */
package com.alsabex.workflow.util;

import java.util.HashSet;
import java.util.Set;

public class Testclass {

	public static void main(String[] args) {
		Set a = new HashSet();
		String[] b = {"1","2","3"};
		String[] c = {"1","2","3"};
		a.add(b);
		a.add(c);
		System.out.println(a.size());
		Object[] obj= new Object[1];
		obj = a.toArray(obj);
		System.out.println(obj.length);
		System.out.println(obj[obj.length-1]);
	}

}
