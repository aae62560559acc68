/*
 * Plain holder of one pharmacy. FarmacieFragment fills it from the server's JSON and passes it to
 * FarmacieAdapter, FarmaciaDettaglioActivity and MappaListaActivity.
 */
package model;

import java.io.Serializable;

/**
 * A pharmacy. Serializable so it can travel as the "farmacia" Intent extra and in the "lista" of
 * the map. String fields start as "" like Offerta; immagini holds the JSON array text of the
 * photo URLs and starts as "[]", none. distanza is in km.
 */
public class Farmacia implements Serializable {
	
	/**
	 * FarmacieFragment maps RagioneSociale, DescAttivita, Telefono, Email, Orari and Logo into
	 * these fields; a missing key gives "".
	 */
	String ragione_sociale="";
	String descrizione="";
	/**
	 * indirizzo joins Indirizzo and NomeLocalita with a space, so a missing locality leaves a
	 * trailing space.
	 */
	String indirizzo="";
	String telefono="";
	String email="";
	String orari="";
	String logo="";
	/**
	 * Set from the Photos key as raw text; nothing here parses it.
	 */
	String immagini="[]";
	/**
	 * lat and lng come from CoordinateGPS as [lat, lng] and are 0.0 until set.
	 */
	double lat;
	double lng;
	/**
	 * Read with optDouble, so a missing Distanza gives 0.
	 */
	double distanza;
	//servizi offerti
	boolean omeopatia;
	boolean veterinaria;
	boolean fitoterapia;
	//le farmacie top sono evidenziate nella lista
	boolean top;
	
	
	public void setRagioneSociale(String ragione){
		this.ragione_sociale=ragione;
	}
	
	public String getRagioneSociale(){
		return this.ragione_sociale;
	}
	
	public void setDescrizione(String desc){
		this.descrizione=desc;
	}
	
	public String getDescrizione(){
		return this.descrizione;
	}
	
	public void setIndirizzo(String indirizzo){
		this.indirizzo=indirizzo;
	}
	
	public String getIndirizzo(){
		return this.indirizzo;
	}
	
	public void setTelefono(String telefono){
		this.telefono=telefono;
	}
	
	public String getTelefono(){
		return this.telefono;
	}
	
	public void setEmail(String email){
		this.email=email;
	}
	
	public String getEmail(){
		return this.email;
	}
	
	public void setOrari(String orari){
		this.orari=orari;
	}
	
	public String getOrari(){
		return this.orari;
	}
	
	public void setLogo(String logo){
		this.logo=logo;
	}
	
	public String getLogo(){
		return this.logo;
	}
	
	public void setImmagini(String immagini){
		this.immagini=immagini;
	}
	
	public String getImmagini(){
		return this.immagini;
	}
	
	public void setLat(double lat){
		this.lat=lat;
	}
	
	public double getLat(){
		return this.lat;
	}
	
	public void setLng(double lng){
		this.lng=lng;
	}
	
	public double getLng(){
		return this.lng;
	}
	
	public void setDistanza(double km){
		this.distanza=km;
	}
	
	public double getDistanza(){
		return this.distanza;
	}
	
	/**
	 * The service flags are read with optBoolean from Omeopatia, Veterinaria and Fitoterapia, so a
	 * missing key gives false.
	 */
	public void setOmeopatia(boolean omeopatia){
		this.omeopatia=omeopatia;
	}
	
	public boolean getOmeopatia(){
		return this.omeopatia;
	}
	
	public void setVeterinaria(boolean veterinaria){
		this.veterinaria=veterinaria;
	}
	
	public boolean getVeterinaria(){
		return this.veterinaria;
	}
	
	public void setFitoterapia(boolean fitoterapia){
		this.fitoterapia=fitoterapia;
	}
	
	public boolean getFitoterapia(){
		return this.fitoterapia;
	}
	
	/**
	 * Top is read the same way; its getter is named isTop rather than getTop.
	 */
	public void setTop(boolean top){
		this.top=top;
	}
	
	public boolean isTop(){
		return this.top;
	}

}
