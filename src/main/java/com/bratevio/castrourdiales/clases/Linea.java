/*
 * Holds a line's id, label, name, colours and type together with its Trayecto list. The two
 * counters are not set by the constructor and read 0 until setTrayectosNull stores them.
 */
package com.bratevio.castrourdiales.clases;

import java.util.ArrayList;

public class Linea
{
	private String id_linea;
	private String label;
	private String nombre;
	private String color;
	private String tipo;
	private String fontcolor;
	private int numtrayectos;
	private int numtrayectosnull;
	/**
	 * getTrayectos returns this same list, not a copy, so changes made through it show up here.
	 */
	ArrayList<Trayecto> trayectos;
	/**
	 * The parameter order puts fontcolor before tipo.
	 */
	public Linea(String id_linea, String label, String nombre,String color,String fontcolor, String tipo, ArrayList<Trayecto> trayectos)
	{
		this.id_linea = id_linea;
		this.label = label;
		this.nombre = nombre;
		this.color = color;
		this.tipo = tipo;
		this.fontcolor = fontcolor;
		this.trayectos = trayectos;
	}
	
	public String getIdLinea()
	{
		return id_linea;
	}
	public String getLabel()
	{
		return label;
	}
	public String getNombre()
	{
		return nombre;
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
	public ArrayList<Trayecto> getTrayectos(){
		return trayectos;
	}
	public void setTrayectos(ArrayList<Trayecto> trayectos)
	{
		this.trayectos = trayectos;
	}
	/**
	 * Takes the null count first and the total second, the reverse of the field order.
	 */
	public void setTrayectosNull(int numerotrayectosnull,int numtrayectos){
		this.numtrayectos = numtrayectos;
		this.numtrayectosnull = numerotrayectosnull;
	}

	public int getNumeroTrayectos(){
		return numtrayectos;
	}
	public int getNumeroTrayectosNull(){
		return numtrayectosnull;
	}
}
