/*
 * Holds a public width and height and prints them as "Size [width=..., height=...]".
 */
package com.quamevio.dejiaassistant.storage;

public class Size {

    public int width;
    public int height;

    @Override
    public String toString() {
        return "Size [width=" + width + ", height=" + height + "]";
    }
}
