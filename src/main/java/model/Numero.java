/*
 * Plain holder of one magazine issue, with setters and getters only. Unlike the other model
 * classes it is not Serializable, so it cannot be put in an Intent extra as it is.
 */
package model;

/**
 * One issue of the magazine: zone, month and year, the cover and PDF URLs, and where its file is
 * kept (getPath() + getNomeFile()). String fields start as "" like Offerta.
 */
public class Numero {
	
	String id="";
	String zona="";
	String mese="";
	/**
	 * mese and anno are text, not numbers.
	 */
	String anno="";
	String image_url="";
	String file_url="";
	String nome_file="";
	/**
	 * path and nome_file are joined by callers; nothing here adds a separator between them.
	 */
	String path="";
	/**
	 * id_notifica is 0 until it is set.
	 */
	int id_notifica;
	
	
	public void setId(String id){
		this.id=id;
	}
	
	public void setZona(String zona){
		this.zona=zona;
	}
	
	public String getZona(){
		return this.zona;
	}
	
	public void setMese(String mese){
		this.mese=mese;
	}
	
	public String getMese(){
		return this.mese;
	}
	
	public void setAnno(String anno){
		this.anno=anno;
	}
	
	public String getAnno(){
		return this.anno;
	}
	
	public void setImageUrl(String url){
		this.image_url=url;
	}
	
	public String getImageUrl(){
		return this.image_url;
	}
	
	public void setFileUrl(String url){
		this.file_url=url;
	}
	
	public String getFileUrl(){
		return this.file_url;
	}
	
	public void setNomeFile(String nome){
		this.nome_file=nome;
	}
	
	public String getNomeFile(){
		return this.nome_file;
	}
	
	public void setPath(String path){
		this.path=path;
	}
	
	public String getPath(){
		return this.path;
	}
	
	public void setIdNotifica(int id){
		this.id_notifica=id;
	}
	
	public int getIdNotifica(){
		return this.id_notifica;
	}

}
