package com.quarino.validation.utils;

/**
 * Interface che definisce il metodo di validazione.
 */
public interface ValidationAdapter {

	/**
	 * Validazione un insieme di valori.
	 * 
	 * @param _value insieme dei valori da validare (ogni singolo valore deve
	 * soddisfare le regole di correttezza)
	 * 
	 * @return in caso di successo il metodo torna <b>true</b>, altrimenti <b>false</b>
	 */
	boolean validate(Object[] _value);
	
	/**
	 * Ritorna la chiave del messaggio di errore da decodificare.
	 * 
	 * @return ritorna la chiave del messaggio di errore da decodificare
	 */
	String getErrorKey();	
	
}
