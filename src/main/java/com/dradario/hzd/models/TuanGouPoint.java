/*
 * Plain bean pairing an int num with a double price, reachable only through its getters and
 * setters.
 */
package com.dradario.hzd.models;

public class TuanGouPoint {
    private int num;
    private double price;

    public int getNum() {
        return num;
    }

    public void setNum(int num) {
        this.num = num;
    }

    public double getPrice() {
        return price;
    }

    public void setPrice(double price) {
        this.price = price;
    }
}
