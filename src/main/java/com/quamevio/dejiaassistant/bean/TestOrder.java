/*
 * Wraps a single num string and defines equality on it. Two instances are equal when their num
 * values are equal, and two null nums also count as equal.
 */
package com.quamevio.dejiaassistant.bean;

import java.io.Serializable;

public  class  TestOrder implements Serializable {
	private String num ;
	@Override
	public String toString() {
		return "TestOrder [num=" + num + "]";
	}
	public TestOrder(String num)
	{
		this.num=num;
	};
	public TestOrder(){};
	public String getNum() {
		return num;
	}
	/**
	 * @param num the num to set
	 */
	public void setNum(String num) {
		this.num = num;
	}
	/**
	 * Returns false for null or for a non-TestOrder, and true for the same instance. Otherwise it
	 * compares num with null-safe equality: "A" against "A" gives true, null against null gives
	 * true, and null against "A" gives false.
	 */
	@Override 
	public boolean equals(Object obj) {
	boolean b=false;
            if (obj != null)
                    {
                       if (obj == this)
                       {
                             b= true;
                       }else 
                       {
                              if (obj instanceof TestOrder) {
                            	TestOrder temp = (TestOrder) obj;
                                    if (temp.getNum() == null ? this.getNum() == null : temp.getNum().equals(this.getNum())) {
                                           b=true;
                                    }
                              }
                       }
                    }
                    return b;
     
	}
 
	
}
