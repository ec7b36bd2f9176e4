/*
 * Has the same shape as InsuranceDataModel, except that response is a string rather than an int.
 */
package com.fennetia.benefit.models;

public class ResponseInsuranceData {
    public String response;
    public String[] data;
    public String ver;
    public String validto;
}
