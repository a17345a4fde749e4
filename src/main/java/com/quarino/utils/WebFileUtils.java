package com.quarino.utils;

import com.quarino.exception.FPMException;

import java.io.File;
import java.io.IOException;

import javax.servlet.ServletContext;

/**
 * Clase de utilidad con algunos métodos estáticos para el manejo de ficheros en Web.
 *
 */
public final class WebFileUtils {
	/**
	 * Devuelve el nombre del fichero a partir de la dirección del fichero.
	 * @param _fileUrl Dirección del fichero.
	 * @return Nombre del fichero en la dirección del fichero, empezando por el separador.
	 */
	public static String getUrlFileName(String _fileUrl) {
		String reply = null;
		
		// Cuts at the last '/' or File.separatorChar, so the result keeps that separator:
		// "a/b/c.txt" gives "/c.txt". A name with no separator is returned whole.
		reply = _fileUrl.substring(Math.max(0, Math.max(_fileUrl.lastIndexOf('/'), _fileUrl.lastIndexOf(File.separatorChar))));
		
		return(reply);
	}
	
	/**
	 * Crea directorios (incluyendo los padres) apoyándose en <b>createDirs</b> de <b>FileUtils</b>.
	 *
	 * @param _servletContext Contexto del servlet. Fuente del contexto.
	 * @param _dir Directorio a crear.
	 * @return El directorio y sus padres reales.
	 * @throws FPMException Si se produce algún error al crear el directorio.
	 */
	public static final File createDirs(final ServletContext _servletContext, final String _dir) throws FPMException {
		File reply = null;
		
		//si nos pasan el directorio a null...
		if (_dir == null) {
			// Checked before getRealPath so that a null directory fails with this message.
			throw new NullPointerException("Null directory");
		}
		
		//obtenemos el file completo del directorio
		reply = new File(_servletContext.getRealPath(_dir));
		
		//creamos los directorios que no existan en la jerarquía...
		FileUtils.createDirs(reply);
		
		return reply;
	}
	
	/**
	 * Copia un fichero apoyándose en el método copyFile de <b>FileUtils</b>.
	 * @param _servletContext Contexto del servlet. Fuente del contexto.
	 * @param _fileUrl Dirección del fichero relativa al contexto del servlet.
	 * @param _toFile Fichero de destino.
	 * @param _overwrite Sobreescribir el fichero si ya existe el fichero de destino.
	 * @throws java.io.IOException Si se produce algún error.
	 */
	public static final void copyFile (final ServletContext _servletContext, String _fileUrl, File _toFile, final boolean _overwrite) throws java.io.IOException {
		File fromFile = null;
		// getRealPath returns null when the container cannot map the path to the file system, and
		// new File(null) then throws NullPointerException. The same holds in createDirs, moveFile
		// and removeFileOrDirectory.
		fromFile = new File(_servletContext.getRealPath(_fileUrl));
		
		FileUtils.copyFile(fromFile, _toFile, _overwrite);
	}
	
	/**
	* Mueve un fichero apoyándose en el método moveFile de <b>FileUtils</b>.
	* @param _servletContext Contexto del servlet. Fuente del contexto.
	* @param _fileUrl Dirección del fichero relativa al contexto del servlet.
	* @param _toFile Fichero de destino.
	* @param _overwrite Sobreescribir el fichero si ya existe el fichero de destino.
	* @param _removeParent Eliminar el directorio padre.
	* @throws java.io.IOException Si se produce algún error.
	*/
	public static final void moveFile (final ServletContext _servletContext, String _fileUrl, File _toFile, final boolean _overwrite, final boolean _removeParent) throws java.io.IOException {
		File fromFile = new File(_servletContext.getRealPath(_fileUrl));
		
		FileUtils.moveFile(fromFile, _toFile, _overwrite, _removeParent);
	}
	
	/**
	* Intenta eliminar un {@link java.io.File} del disco apoyándose en el método removeFileOrDirectory de <b>FileUtils</b>.
	* @param _servletContext Contexto del servlet. Fuente del contexto.
	* @param _fileUrl Dirección del fichero relativa al contexto del servlet.
	* @return El fichero devuelto por <b>FileUtils.removeFileOrDirectory</b>.
	* @throws java.io.IOException Si se da algún error en el proceso de eliminación.
	*/
	public static final File removeFileOrDirectory(final ServletContext _servletContext, final String _fileUrl) throws IOException {
		File file = null;
		
		file = new File(_servletContext.getRealPath(_fileUrl));
		
		file = FileUtils.removeFileOrDirectory(file);
		
		return file;
	}
}
