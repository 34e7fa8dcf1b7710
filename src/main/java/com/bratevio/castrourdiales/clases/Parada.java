/*
 * Serializable stop model holding id, name, coordinates, a distance and two string lists. It can
 * flatten the correspondence list into a pipe-joined string and round-trip the whole object
 * through Java serialization to a byte array and back. The constructor replaces null lists with
 * empty ones, so the list getters return non-null right after construction; the list setters store
 * whatever they are given, including null.
 */
package com.bratevio.castrourdiales.clases;

import android.util.Log;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutput;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.ArrayList;

public class Parada implements Serializable{
	private int id_parada;
	private String nombre;
	private double longitud;
	private double latitud;
	private double distancia;
	private ArrayList<String> correspondencias;
	private ArrayList<String> filtros;
	
	public Parada(int id_parada, String nombre, double longitud, double latitud, double distancia, ArrayList<String> correspondencias, ArrayList<String> filtros)
	{
		this.id_parada = id_parada;
		this.nombre = nombre;
		this.longitud = longitud;
		this.latitud = latitud;
		this.distancia = distancia;
		// Non-null lists are stored by reference, so later changes made by the caller to that list
		// show up in this stop.
		if ( correspondencias == null ) this.correspondencias = new ArrayList<String>();
		else this.correspondencias = correspondencias;
		if ( filtros == null ) this.filtros = new ArrayList<String>();
		else this.filtros = filtros;
	}
	
	public int getId()
	{
		return id_parada;
	}
	public String getNombre()
	{
		return nombre;
	}
	public double getLongitud()
	{
		return longitud;
	}
	public double getLatitud()
	{
		return latitud;
	}
	public double getDistancia()
	{
		return distancia;
	}
	public ArrayList<String> getCorrespondencias()
	{
		return correspondencias;
	}
	public String getCorrespondenciasString()
	{
		// Joins entries with "|": ["L1","L2"] gives "L1|L2" and an empty list gives "". While
		// salida is still empty the next entry is taken with no separator, so ["", "A"] gives "A".
		String salida = "";

		for (int i = 0 ; i < correspondencias.size() ; i++)
			if ( salida.equals("") ) salida = correspondencias.get(i);
			else salida += "|"+correspondencias.get(i);

		return salida;
	}
	public ArrayList<String> getFiltros()
	{
		return filtros;
	}

	public void setNombre(String nombre) {
		this.nombre = nombre;
	}

	public void setCorrespondencias(ArrayList<String> correspondencias) {
		this.correspondencias = correspondencias;
	}

	public void setFiltros(ArrayList<String> filtros) {
		this.filtros = filtros;
	}

	public void setLatitud(double latitud) {
		this.latitud = latitud;
	}

	public void setLongitud(double longitud) {
		this.longitud = longitud;
	}

	/**
	 * Every exception, whether malformed bytes, an unknown class or a failed cast, is caught and
	 * turned into a null return, so callers must check for null.
	 */
	public static Parada deserializeObject(byte[] b){
		Parada object = null;
		try {
			ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(b));
			object = (Parada) in.readObject();
			in.close();
		}
		catch(Exception ex){
			object = null;
		}
		return object;
	}

	/**
	 * Closing the ObjectOutputStream flushes its buffered data into bos, so it must happen before
	 * toByteArray or the bytes would be incomplete. On IOException the error is logged and null is
	 * returned.
	 */
	public byte[] serializeObject(){
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		try {
			ObjectOutput out = new ObjectOutputStream(bos);
			out.writeObject(this);
			out.close();

// Get the bytes of the serialized object
			byte[] buf = bos.toByteArray();

			return buf;
		} catch(IOException ioe) {
			Log.e("serializeObject", "error", ioe);
			return null;
		}
	}
}
