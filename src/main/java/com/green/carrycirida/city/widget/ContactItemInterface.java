/*
 * Contract for list items giving display text, a sortable index string and a code.
 */
package com.green.carrycirida.city.widget;

public interface ContactItemInterface {

    String getDisplayInfo();

    String getItemForIndex();
    
    String getCode();
}
