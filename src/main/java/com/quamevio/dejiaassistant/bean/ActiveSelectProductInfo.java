/*
 * Wraps a list of selected goods entries under the items field.
 */
package com.quamevio.dejiaassistant.bean;

import java.util.List;

public class ActiveSelectProductInfo {
    public List<ActiveSelectProduct> items;
}
