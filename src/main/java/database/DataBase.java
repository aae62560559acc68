/*
 * Defines the local SQLite schema for offers as a SQLiteOpenHelper. The first open of the database
 * creates three tables: one for offers, one for favourites, and one for notifications. The
 * favourites table has the same columns as the offers table except the locality column. The
 * notifications table pairs an offer code with a flag. The column and table names are public
 * constants, so other classes can build rows with them, as GetOfferte does for the offers table.
 */
package database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DataBase extends SQLiteOpenHelper
{
	/**
	 * The framework compares this value with the version stored in the file. A higher value makes
	 * it call onUpgrade on an existing database instead of onCreate.
	 */
	private static final int version_db = 4;
	public static final String nome_db = "db_offerte";
	public static final String nome_tabella = "offerte";
	public static final String nome_tabella_offerte_notifica = "notifiche";
	public static final String nome_tabella_preferiti = "offerte_preferiti";
	/**
	 * This column is the primary key of all three tables, so each offer code can appear at most
	 * once per table.
	 */
	public static final String key_cod_offerta = "cod_offerta";
	/**
	 * The column is named "flag" and exists only in the notifications table.
	 */
	public static final String key_show_notifica = "flag";
	public static final String key_tipologia = "tipologia";
	public static final String key_cod_inserzionista = "cod_inserzionista";
	public static final String key_cod_categoria = "cod_categoria";
	public static final String key_titolo = "titolo";
	public static final String key_descrizione = "descrizione";
	public static final String key_sconto = "sconto";
	public static final String key_prezzo = "prezzo";
	public static final String key_lat = "lat";
	public static final String key_lng = "lng";
	public static final String key_data_scadenza = "data";
	/**
	 * Like every other column here it is declared TEXT, and it is kept next to the date text in
	 * key_data_scadenza.
	 */
	public static final String key_data_scadenza_timestamp = "data_timestamp";
	public static final String key_ragione_sociale = "regiona_sociale";
	public static final String key_indirizzo = "indirizzo";
	public static final String key_telefono = "telefono";
	public static final String key_email = "email";
	public static final String key_sito = "sito";
	public static final String key_photos = "foto";
	public static final String key_nome_localita = "localita";
	public static final String key_logo_uri = "logo";


	

	/**
	 * Opens the database named nome_db with the default cursor factory (null) at version_db.
	 */
	public DataBase(Context context)
	{
		super(context, nome_db, null, version_db);
	}

	/**
	 * The framework calls this only when the database file does not exist yet. One StringBuilder
	 * is reused to build three CREATE TABLE statements in turn.
	 */
	@Override
	public void onCreate(SQLiteDatabase db)
	{
		StringBuilder builder = new StringBuilder();
		builder.append("CREATE TABLE ");
		builder.append(nome_tabella);
		builder.append("(");
		builder.append(key_cod_offerta + " TEXT PRIMARY KEY,");
		builder.append(key_tipologia + " TEXT,");
		builder.append(key_cod_inserzionista + " TEXT,");
		builder.append(key_cod_categoria + " TEXT,");
		builder.append(key_titolo + " TEXT,");
		builder.append(key_descrizione + " TEXT,");
		builder.append(key_sconto + " TEXT,");
		builder.append(key_prezzo + " TEXT,");
		builder.append(key_lat + " TEXT,");
		builder.append(key_lng + " TEXT,");
		builder.append(key_data_scadenza + " TEXT,");
		builder.append(key_data_scadenza_timestamp + " TEXT,");
		builder.append(key_ragione_sociale + " TEXT,");	
		builder.append(key_indirizzo + " TEXT,");
		builder.append(key_telefono + " TEXT,");
		builder.append(key_email + " TEXT,");
		builder.append(key_nome_localita + " TEXT,");
		builder.append(key_photos + " TEXT,");
		builder.append(key_logo_uri + " TEXT,");
		builder.append(key_sito + " TEXT);");
		db.execSQL(builder.toString());

		// Clearing the builder is required; without it the second statement would be appended to
		// the first SQL string.
		builder.setLength(0);
		builder.append("CREATE TABLE ");
		builder.append(nome_tabella_preferiti);
		builder.append("(");
		// This table has the same column set as the offers table except key_nome_localita, so rows
		// copied from offers must drop that column.
		builder.append(key_cod_offerta + " TEXT PRIMARY KEY,");
		builder.append(key_tipologia + " TEXT,");
		builder.append(key_cod_inserzionista + " TEXT,");
		builder.append(key_cod_categoria + " TEXT,");
		builder.append(key_titolo + " TEXT,");
		builder.append(key_descrizione + " TEXT,");
		builder.append(key_sconto + " TEXT,");
		builder.append(key_prezzo + " TEXT,");
		builder.append(key_lat + " TEXT,");
		builder.append(key_lng + " TEXT,");
		builder.append(key_data_scadenza + " TEXT,");
		builder.append(key_data_scadenza_timestamp + " TEXT,");
		builder.append(key_ragione_sociale + " TEXT,");	
		builder.append(key_indirizzo + " TEXT,");
		builder.append(key_telefono + " TEXT,");
		builder.append(key_email + " TEXT,");
		builder.append(key_photos + " TEXT,");
		builder.append(key_logo_uri + " TEXT,");
		builder.append(key_sito + " TEXT);");
		db.execSQL(builder.toString());
		

		builder.setLength(0);
		builder.append("CREATE TABLE ");
		builder.append(nome_tabella_offerte_notifica);
		builder.append("(");
		builder.append(key_cod_offerta + " TEXT PRIMARY KEY,");
		// SQLite has no separate boolean storage class, so values in this column are stored with
		// numeric affinity.
		builder.append(key_show_notifica + " BOOLEAN);");
		db.execSQL(builder.toString());

	}

	/**
	 * The body is empty, so a version change leaves the existing tables and their columns as they
	 * are. Schema changes made in onCreate reach only newly created databases.
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldversion, int newversion)
	{

	}

}
