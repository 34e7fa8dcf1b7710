/*
 * Route of a line: ids, name, start and end times, a frequency string, map points as LatLng and
 * the stops. Both times pass through formatearhora in the constructor, so the getters return at
 * most hours and minutes. Points and stops are kept by reference and can be replaced through
 * setters.
 */
package com.bratevio.castrourdiales.clases;

import com.google.android.gms.maps.model.LatLng;

import java.util.ArrayList;

public class Trayecto
{
	private int id_trayecto;
	private String id_linea;
	private String nombre;
	private String hora_inicio;
	private String hora_fin;
	private String frecuencia;
	private ArrayList<LatLng> puntos;
	ArrayList<Parada> paradas;
	
	public Trayecto(String id_linea, int id_trayecto, String nombre, String hora_inicio, String hora_fin, String frecuencia, ArrayList<LatLng> puntos, ArrayList<Parada> paradas)
	{
		this.id_linea = id_linea;
		this.id_trayecto = id_trayecto;
		this.nombre = nombre;
		this.hora_inicio = formatearhora(hora_inicio);
		this.hora_fin = formatearhora(hora_fin);
		this.frecuencia = frecuencia;
		this.puntos = puntos;
		this.paradas = paradas;
	}
	
	public int getIdTrayecto()
	{
		return id_trayecto;
	}
	public String getIdLinea()
	{
		return id_linea;
	}
	public String getNombre()
	{
		return nombre;
	}
	public String getHoraInicio()
	{
		return hora_inicio;
	}
	public String getHoraFin()
	{
		return hora_fin;
	}
	public String getFrecuencia()
	{
		return frecuencia;
	}
	/**
	 * Keeps only the first two colon-separated parts when there are more than two, e.g. "08:30:00"
	 * becomes "08:30"; "08:30" or text with no colon comes back unchanged. A null argument throws
	 * NullPointerException from split.
	 */
	public String formatearhora(String hora)
	{
		String [] horas;
		horas = hora.split(":");
		if(horas.length > 2)
		{
		    return horas[0] + ":"+ horas[1];	
		}
		else
		{
			return hora;
		}
	}
	public void setParadas(ArrayList<Parada> paradas)
	{
		 this.paradas = paradas;
	}
	public ArrayList<Parada> getParadas(){
		return paradas;
	}
	public void setPuntos(ArrayList<LatLng> puntos)
	{
		 this.puntos = puntos;
	}
	public ArrayList<LatLng> getPuntos(){
		return puntos;
	}
}
