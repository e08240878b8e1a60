/*
 * Bundles a list of MerchantService entries with a money total, a service total and a map from
 * Integer keys to strings, as one Serializable object. The totals are stored as set and are never
 * recomputed from the list.
 */
package com.dradario.hzd.models;

import java.io.Serializable;
import java.util.HashMap;
import java.util.List;

/**
 * Java serialization also needs MerchantService and the list implementation to be Serializable.
 * Otherwise writing an instance with a non-null list throws NotSerializableException.
 */
public class MerchantServiceCache implements Serializable{
    private List<MerchantService> merchantServiceList;
    private double moneyTotal;
    private Integer serviceTotal;
    private HashMap<Integer,String> numberData;

    public List<MerchantService> getMerchantServiceList() {
        return merchantServiceList;
    }

    public void setMerchantServiceList(List<MerchantService> merchantServiceList) {
        this.merchantServiceList = merchantServiceList;
    }

    public double getMoneyTotal() {
        return moneyTotal;
    }

    public void setMoneyTotal(double moneyTotal) {
        this.moneyTotal = moneyTotal;
    }

    public Integer getServiceTotal() {
        return serviceTotal;
    }

    public void setServiceTotal(Integer serviceTotal) {
        this.serviceTotal = serviceTotal;
    }

    public HashMap<Integer, String> getNumberData() {
        return numberData;
    }

    public void setNumberData(HashMap<Integer, String> numberData) {
        this.numberData = numberData;
    }
}
