/*
 * Immutable holder pairing a line identifier with a background colour, a font colour and a type,
 * all as text and set only in the constructor.
 */
package com.bratevio.castrourdiales.clases;

public class Colores
{
    private String id_linea;
    private String color;
    private String tipo;
    private String fontcolor;

    /**
     * Parameters come as color, fontcolor, tipo, unlike the field order, so callers must follow
     * this order.
     */
    public Colores(String id_linea, String color,String fontcolor, String tipo)
    {
        this.id_linea = id_linea;
        this.color = color;
        this.tipo = tipo;
        this.fontcolor = fontcolor;
    }

    public String getIdLinea()
    {
        return id_linea;
    }

    public String getColor()
    {
        return color;
    }
    public String getFontColor(){ return fontcolor;}
    public String getTipo()
    {
        return tipo;
    }
}
