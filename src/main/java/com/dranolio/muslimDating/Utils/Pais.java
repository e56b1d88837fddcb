/*
 * Fixed record of one country entry with an image id, a display name and a code, all set once in
 * the constructor and only read afterwards.
 */
package com.dranolio.muslimDating.Utils;

public class Pais {

    private int image;
    private String name;
    private String code;

    public Pais(int image, String name, String code) {
        this.image = image;
        this.name = name;
        this.code = code;
    }

    public int getImage() { return image; }

    public String getName() { return name; }

    public String getCode() { return code; }
}
