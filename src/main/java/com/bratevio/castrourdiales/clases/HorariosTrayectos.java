/*
 * Pairs a line identifier with an integer state, both set at construction; no setters are
 * provided.
 */
package com.bratevio.castrourdiales.clases;

public class HorariosTrayectos {

    String linea;
    int estado;

    public HorariosTrayectos(String linea,int estado) {
        this.linea = linea;
        this.estado = estado;
    }
    public String getLinea(){
        return linea;
    }
    public int getEstado(){
        return estado;
    }
}
