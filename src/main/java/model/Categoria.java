/*
 * Plain holder of one grid category, with only getters and setters. label and immagine start as ""
 * and id as 0, so an unset category still gives non-null strings.
 */
package model;

import java.io.Serializable;

/**
 * One category of the grids: its label, the name of its drawable and its id on the server.
 * Serializable so it can travel as the "categoria" Intent extra.
 */
public class Categoria implements Serializable {
	
	private String label="";
	private String immagine="";
	private int id;
	
	
	public void setLabel(String label){
		this.label=label;
	}
	
	public String getLabel(){
		return this.label;
	}
	
	public void setImmagine(String immagine){
		this.immagine=immagine;
	}
	
	public String getImmagine(){
		return this.immagine;
	}
	
	public void setId(int id){
		this.id=id;
	}
	
	public int getId(){
		return this.id;
	}

}
