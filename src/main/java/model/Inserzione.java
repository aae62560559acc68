/*
 * Plain holder of one advertiser, used through its setters and getters. The fields are
 * package-private, so other classes in model can also reach them.
 */
package model;

import java.io.Serializable;

/**
 * An advertiser of the listings, also used for the rows of the offer lists. Serializable so it can
 * travel as the "inserzione" Intent extra and in the "lista" of the map. String fields start as ""
 * like Offerta; foto starts as "[]", the JSON array of photo URLs with none in it.
 */
public class Inserzione implements Serializable {
	
	/**
	 * The three ids are kept as strings, exactly as given; id_localita and id_categoria have
	 * setters only.
	 */
	String id_localita="";
	String id_categoria="";
	String id_inserzionista="";
	String ragione_sociale="";
	String indirizzo="";
	String telefono="";
	String email="";
	String descrizione="";
	String logo="";
	String orari="";
	String sito="";
	String cod_offerta="";
	//distanza in testo, tagliata dall'adapter
	String distanza="";
	/**
	 * lat and lng stay 0.0 until they are set.
	 */
	double lat;
	double lng;
	/**
	 * foto is raw text meant to hold a JSON array; nothing here parses or checks it, so a setter
	 * can store any string.
	 */
	String foto="[]";
	
	
	public void setIdLocalita(String id){
		this.id_localita=id;
	}
	
	public void setIdCategoria(String id){
		this.id_categoria=id;
	}
	
	public void setIdInserzionista(String id){
		this.id_inserzionista=id;
	}
	
	public String getIdInserzionista(){
		return this.id_inserzionista;
	}
	
	/**
	 * As with every String setter here, null is stored as given and then returned by the getter;
	 * only the defaults guarantee non-null values.
	 */
	public void setRagioneSociale(String ragione){
		this.ragione_sociale=ragione;
	}
	
	public String getRagioneSociale(){
		return this.ragione_sociale;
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
	
	public void setDescrizione(String desc){
		this.descrizione=desc;
	}
	
	public String getDescrizione(){
		return this.descrizione;
	}
	
	public void setLogo(String logo){
		this.logo=logo;
	}
	
	public String getLogo(){
		return this.logo;
	}
	
	public void setOrari(String orari){
		this.orari=orari;
	}
	
	public String getOrari(){
		return this.orari;
	}
	
	public void setSito(String sito){
		this.sito=sito;
	}
	
	public String getSito(){
		return this.sito;
	}
	
	/**
	 * cod_offerta starts as "", so getCodOfferta never returns null unless null was set.
	 */
	public void setCodOfferta(String cod){
		this.cod_offerta=cod;
	}
	
	public String getCodOfferta(){
		return this.cod_offerta;
	}
	
	/**
	 * The distance is taken as text, unlike Farmacia's distance in km as a double, so no
	 * arithmetic can be done on it here.
	 */
	public void setDistanza(String distanza){
		this.distanza=distanza;
	}
	
	public String getDistanza(){
		return this.distanza;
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
	
	public void setFoto(String foto){
		this.foto=foto;
	}
	
	public String getFoto(){
		return this.foto;
	}

}
