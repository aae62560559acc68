/*
 * Holds one offer's data, its advertiser's contact details, a distance value and a boolean flag
 * that starts true. Every field is read and written only through plain getters and setters with no
 * checks. It is Serializable so that a whole Offerta can travel as the "offerta" extra of the
 * Intent built by Util's offer notifications. Those notifications also turn getCodOfferta into
 * both the PendingIntent request code and the notification id.
 */
package model;

import java.io.Serializable;

public class Offerta implements Serializable {
	
	//dati dell offerta
	String cod_offerta="";
	String tipologia="";
	String cod_inserzionista="";
	String cod_categoria="";
	String titolo="";
	String descrizione="";
	String sconto="";
	String prezzo="";
	/**
	 * Latitude and longitude are primitives, so they are 0.0 until set, never null.
	 */
	double lat;
	double lng;
	String data_scadenza="";
	String data_scadenza_timestamp="";
	//dati inserzionista
	String ragione_sociale="";
	String indirizzo="";
	String telefono="";
	String email="";
	String sito_internet="";
	String logo="";
	String nome_loc="";
	//distanza locale dalle coordinate
	int distanza;
	/**
	 * Unlike the other strings, foto starts as null, so getFoto returns null until setFoto runs.
	 */
	String foto;
	//flag per decidere se mostrare notifica o no
	boolean showNotifica=true;
	
	
	
	
	/**
	 * The code must be a decimal integer string, such as "42", before the offer reaches
	 * Util.showNotifica or showNotificaScade, because both pass it to Integer.valueOf; the empty
	 * default would throw there.
	 */
	public void setCodOfferta(String cod){
		this.cod_offerta=cod;
	}
	
	public String getCodOfferta(){
		return this.cod_offerta;
	}
	
	public void setTipologia(String tip){
		this.tipologia=tip;
	}
	
	public String getTipologia(){
		return this.tipologia;
	}
	
	public void setCodInserzionista(String cod_insert){
		this.cod_inserzionista=cod_insert;
	}
	
	public String getCodInserzionista(){
		
		return this.cod_inserzionista;
	}
	
	public void setCodCategoria(String cod_cat){
		this.cod_categoria=cod_cat;
	}
	
	public String getCodCategoria(){
		
		return this.cod_categoria;
	}
	
	public void setTitolo(String titolo){
		this.titolo=titolo;
	}
	
	public String getTitolo(){
		return this.titolo;
	}
	
	public void setDescrizione(String desc){
		this.descrizione=desc;
	}
	
	public String getDescrizione(){
		return this.descrizione;
	}
	
	public void setSconto(String sconto){
		this.sconto=sconto;
	}
	
	public String getSconto(){
		
		return this.sconto;
	}
	
	public void setPrezzo(String prezzo){
		this.prezzo=prezzo;
	}
	
	public String getPrezzo(){
		return this.prezzo;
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
	
	/**
	 * data_scadenza and data_scadenza_timestamp are separate strings with no link kept between
	 * them, so setting one leaves the other unchanged.
	 */
	public void setData(String data){
		this.data_scadenza=data;
	}
	
	public String getData(){
		return this.data_scadenza;
	}
	public void setDataTimeStamp(String tstamp){
		this.data_scadenza_timestamp=tstamp;
	}
	
	public String getDataTimestamp(){
		return this.data_scadenza_timestamp;
	}
	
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
	
	
	public void setSito(String sito){
		this.sito_internet=sito;
	}
	
	public String getSito(){
		return this.sito_internet;
	}
	
	/**
	 * Stores the value as given; it defaults to 0 and is read back through getDistanza.
	 */
	public void setDistance(int metri){
		this.distanza=metri;
	}
	
	public int getDistanza(){
		return this.distanza;
	}
	
	/**
	 * A new Offerta reports true from getShowNotifica until this is called with false.
	 */
	public void setShowNotifica(boolean show){
		this.showNotifica=show;
	}
	
	public boolean getShowNotifica(){
		
		return this.showNotifica;
	}
	
	public void setFoto(String foto){
		this.foto=foto;
	}
	
	public String getFoto(){
		return this.foto;
	}
	
	public void setLocalita(String localita){
		this.nome_loc=localita;
	}
	
	public String getLocalita(){
		return this.nome_loc;
	}
	
	public void setLogo(String logo){
		this.logo=logo;
	}
	
	public String getLogo(){
		return this.logo;
	}
	
	

}
