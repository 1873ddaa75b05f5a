/*
 * Plain holder that pairs an int instance with a boolean state through getters and setters.
 */
package com.daldevex.sctps.ui;

public class VedioItemOnconfigChange {
private int instance;
private boolean state;
public int getInstance() {
	return instance;
}
public void setInstance(int instance) {
	this.instance = instance;
}
public boolean isState() {
	return state;
}
public void setState(boolean state) {
	this.state = state;
}

}
