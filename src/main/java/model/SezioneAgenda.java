/*
 * Holds a section's code and name as two unchecked strings, both null until set, and is
 * Serializable.
 */
package model;

import java.io.Serializable;

public class SezioneAgenda implements Serializable {
	
	private String codice;
	private String nome;
	
	
	public void setCodice(String cod){
		this.codice=cod;
	}
	
	public String getCodice(){
		return this.codice;
	}
	
	public void setNome(String nome){
		this.nome=nome;
	}
	
	public String getNome(){
		return this.nome;
	}

}
