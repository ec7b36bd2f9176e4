/*
 * Holds an integer response code, a string array of data, and the ver and validto strings.
 */
package com.fennetia.benefit.models;

public class InsuranceDataModel {
    public int response;
    public String[] data;
    public String ver;
    public String validto;
}
