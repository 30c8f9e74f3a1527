/*
 * Checked exception for contact item errors, with an optional message.
 */
package com.green.carrycirida.city.widget;

public class ContactItemException extends Exception {

    public ContactItemException(){}

    public ContactItemException(String exceptionMsg){
        super(exceptionMsg);
    }
}
