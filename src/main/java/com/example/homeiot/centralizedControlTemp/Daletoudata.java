/*
 * Plain holder for an integer id and four double values, with a getter and a setter for each and
 * no other logic.
 */
package com.example.homeiot.centralizedControlTemp;

public class Daletoudata {
    private int id;
    /**
     * Until they are set, all four values are 0.0 and id is 0.
     */
    private double proData1,proData2,proData3,proData4;

	

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public double getProData1() {
		return proData1;
	}

	public void setProData1(double proData1) {
		this.proData1 = proData1;
	}



	public double getProData2() {
		return proData2;
	}

	public void setProData2(double proData2) {
		this.proData2 = proData2;
	}

	public double getProData3() {
		return proData3;
	}

	public void setProData3(double proData3) {
		this.proData3 = proData3;
	}

	public double getProData4() {
		return proData4;
	}

	public void setProData4(double proData4) {
		this.proData4 = proData4;
	}
    
    
}
