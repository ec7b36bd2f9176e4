/*
 * Holds the single string field of an authentication response.
 */
package com.fennetia.benefit.models;

public class AuthResponse {
    public String response;
}
