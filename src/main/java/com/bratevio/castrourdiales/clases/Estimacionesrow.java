/*
 * Holds one row of estimate data (icon, estimate text, metres, destination), plus an optional
 * vehicle id, coordinates and an int idTrayecto. Three constructors fill different subsets of
 * these fields. Any field a constructor omits keeps its Java default: null for strings and 0 for
 * idTrayecto.
 */
package com.bratevio.castrourdiales.clases;

public class Estimacionesrow {
    int idTrayecto;
    String latitud;
    String longitud;
    String icono;
    String estimacion;
    String metros;
    String destino;
    String idVehiculo;
    /**
     * Leaves idVehiculo, latitud and longitud null and idTrayecto 0, so getIdTrayecto returns 0
     * for rows built here.
     */
    public Estimacionesrow(String ic,String esti, String metros,String destino){
        icono = ic;
        estimacion = esti;
        this.metros = metros;
        this.destino = destino;

    }
    public Estimacionesrow(String ic,String esti, String metros,String destino, String latitud, String longitud, String idVehiculo, int idTrayecto){
        icono = ic;
        estimacion = esti;
        this.metros = metros;
        this.destino = destino;
        this.idVehiculo = idVehiculo;
        this.latitud = latitud;
        this.longitud = longitud;
        this.idTrayecto = idTrayecto;
    }
    /**
     * Sets the vehicle id but not the coordinates or idTrayecto.
     */
    public Estimacionesrow(String ic,String esti, String metros,String destino, String idVehiculo){
        icono = ic;
        estimacion = esti;
        this.metros = metros;
        this.destino = destino;
        this.idVehiculo = idVehiculo;
    }
    public String getIdVehiculo(){
        return idVehiculo;
    }
    /**
     * idVehiculo is the only field that can change after construction.
     */
    public void setIdVehiculo(String idVehiculo){
        this.idVehiculo = idVehiculo;
    }
    public int getIdTrayecto(){
        return idTrayecto;
    }
    public String getIcono(){
        return icono;
    }
    public String getEstimacion(){
        return estimacion;
    }
    public String getMetros(){
        return metros;
    }
    public String getDestino(){
        return destino;
    }
}
