/*
 * Holds only the path segment constant for the data request.
 */
package com.fennetia.benefit.network;

public interface WebService {

    public static final String GET_DATA_PATH = "getData";
}
