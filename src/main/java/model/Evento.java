/*
 * Plain holder of one agenda event, filled through setters and read through getters, with no logic
 * of its own. The fields are package-private, so other classes in model can also set them
 * directly.
 */
package model;

import java.io.Serializable;

/**
 * An event of the agenda. Serializable so it can travel as the "evento" Intent extra and in the
 * "lista" of the map. String fields start as "" like Offerta.
 */
public class Evento implements Serializable {
	
	/**
	 * The strings hold the given text unchanged; data and orari are not parsed into dates or times
	 * here.
	 */
	String argomento="";
	String descrizione="";
	String data="";
	String orari="";
	String luogo="";
	String comune="";
	/**
	 * nome_sezione and web_link are reached through setNomeSezione and setWebLink, whose names
	 * differ from the fields.
	 */
	String nome_sezione="";
	String web_link="";
	/**
	 * lat and lng stay 0.0 until they are set.
	 */
	double lat;
	double lng;
	
	
	public void setArgomento(String argomento){
		this.argomento=argomento;
	}
	
	public String getArgomento(){
		return this.argomento;
	}
	
	public void setDescrizione(String desc){
		this.descrizione=desc;
	}
	
	public String getDescrizione(){
		return this.descrizione;
	}
	
	public void setData(String data){
		this.data=data;
	}
	
	public String getData(){
		return this.data;
	}
	
	public void setOrari(String orari){
		this.orari=orari;
	}
	
	public String getOrari(){
		return this.orari;
	}
	
	public void setLuogo(String luogo){
		this.luogo=luogo;
	}
	
	public String getLuogo(){
		return this.luogo;
	}
	
	public void setComune(String comune){
		this.comune=comune;
	}
	
	public String getComune(){
		return this.comune;
	}
	
	public void setNomeSezione(String nome){
		this.nome_sezione=nome;
	}
	
	public String getNomeSezione(){
		return this.nome_sezione;
	}
	
	public void setWebLink(String link){
		this.web_link=link;
	}
	
	public String getWebLink(){
		return this.web_link;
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

}
