/*
 * Mutable record of one passing time at a stop: line, route and stop ids, destination, expedition,
 * stop name and several time values. Every value is stored as a String with no parsing or
 * validation, so any numeric or flag meaning is left to the code that reads it. Values arrive
 * through the eleven-argument constructor and can later be replaced one field at a time through
 * setters, so a holder of an instance can change what others see.
 */
package com.bratevio.castrourdiales.clases;

public class HorasPaso
{
    private String id_linea;
    private String id_trayecto;
    private String id_parada;
    private String minutos;
    private String hora;
    /**
     * Arrival seconds are kept as text; convert before doing arithmetic, and expect empty or
     * non-numeric strings to pass through unchanged.
     */
    private String segundos_llegada;
    private String tiempo;
    /**
     * Real-time flag is held as a String rather than a boolean, so writers and readers must agree
     * on its encoding.
     */
    private String es_tiempo_real;
    private String destino;
    private String expedicion;
    private String nombreparada;

    /**
     * All eleven parameters are String, so swapping two arguments still compiles and silently
     * stores values in the wrong fields; keep the call order identical to this list.
     */
    public HorasPaso(String id_linea, String id_trayecto, String id_parada, String minutos, String hora, String segundos_llegada, String tiempo, String es_tiempo_real, String destino,String expedicion,String nombreparada)
    {
        this.id_linea = id_linea;
        this.id_trayecto = id_trayecto;
        this.id_parada = id_parada;
        this.minutos = minutos;
        this.hora = hora;
        this.segundos_llegada = segundos_llegada;
        this.tiempo = tiempo;
        this.es_tiempo_real = es_tiempo_real;
        this.destino = destino;
        this.expedicion = expedicion;
        this.nombreparada = nombreparada;
    }

    public String getId_linea()
    {
        return id_linea;
    }
    public String getId_trayecto()
    {
        return id_trayecto;
    }
    public String getId_parada()
    {
        return id_parada;
    }
    public String getMinutos()
    {
        return minutos;
    }
    public String getHora()
    {
        return hora;
    }
    /**
     * Returned exactly as stored, without any parsing.
     */
    public String getSegundos_llegada()
    {
        return segundos_llegada;
    }
    public String getTiempo()
    {
        return tiempo;
    }
    public String getEs_tiempo_real()
    {
        return es_tiempo_real;
    }
    public String getDestino()
    {
        return destino;
    }

    public void setId_linea(String id_linea) {
        this.id_linea = id_linea;
    }

    public void setId_trayecto(String id_trayecto) {
        this.id_trayecto = id_trayecto;
    }

    public void setId_parada(String id_parada) {
        this.id_parada = id_parada;
    }

    public void setMinutos(String minutos) {
        this.minutos = minutos;
    }

    public void setHora(String hora) {
        this.hora = hora;
    }

    public void setSegundos_llegada(String segundos_llegada) {
        this.segundos_llegada = segundos_llegada;
    }

    public void setTiempo(String tiempo) {
        this.tiempo = tiempo;
    }

    public void setEs_tiempo_real(String es_tiempo_real) {
        this.es_tiempo_real = es_tiempo_real;
    }

    public void setDestino(String destino) {
        this.destino = destino;
    }

    public String getExpedicion() {
        return expedicion;
    }
    public void setExpedicion(String expedicion) {
        this.expedicion = expedicion;
    }
    public String getNombreparada() {
        return nombreparada;
    }
    public void setNombreparada(String nombreparada) {
        this.nombreparada = nombreparada;
    }
}
