package com.quarino.utils;

import com.quarino.exception.FPMException;
import com.quarino.exception.dict.BasicErrorDict;
import com.quarino.monitor.ProcessMonitorAdapter;
import com.quarino.monitor.io.MonitorizedInputStream;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Arrays;
import java.util.Stack;
import java.util.zip.Deflater;
import java.util.zip.ZipEntry;
import java.util.zip.ZipException;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

import javax.xml.bind.JAXBContext;

import org.apache.commons.io.IOUtils;

/**
 * Clase de utilidad para la compresión y descompresión en zip.
 *
 */
public class ZipUtils {
	/**
	 * Tamaño del buffer.
	 */
	protected static final int BUFFERSIZE = 1024;
	
	/**
	 * Descomprime un fichero zip en un directorio con el nombre del fichero comprimido.
	 *
	 * @param _file Fichero a descomprimir.
	 * @param _toDirectory Directorio destino del fichero descomprimido.
	 * @return El directorio donde se ha descomprimido el fichero.
	 * @throws FPMException Si se produce algún error al descomprimir.
	 */
	public static final File unzipFile(final File _file, final File _toDirectory) throws FPMException {
		// Delegates with no monitor; every monitor call below is guarded by a null check.
		return unzipFile(_file, _toDirectory, null);
	}
	
	/**
	 * Descomprime un fichero zip en un directorio con el nombre del fichero comprimido.
	 *
	 * @param _file Fichero a descomprimir.
	 * @param _toDirectory Directorio destino del fichero descomprimido.
	 * @return El directorio donde se ha descomprimido el fichero.
	 * @param _processMonitor Monitor de proceso. Se invocará por cada lectura hecha y entrada extraida.
	 * @throws FPMException Si se produce algún error al descomprimir.
	 */
	public static final File unzipFile(final File _file, final File _toDirectory, final ProcessMonitorAdapter _processMonitor) throws FPMException {
		File reply = null;
		FileInputStream inputStream = null;
		
		try {
			// comprobar nulidad del fichero
			if (_file == null) {
				// Checks run in this order and stop at the first failure, so a missing file
				// reports FILENOTEXIST rather than FILECANTREAD.
				throw new FPMException(BasicErrorDict.FILENULL);
			}
			// comprobar la existencia del fichero
			if (!_file.exists()) {
				throw new FPMException(BasicErrorDict.FILENOTEXIST, new Object[]{_file.getAbsolutePath()});
			}
			// comprobar permiso de leer
			if (!_file.canRead()) {
				throw new FPMException(BasicErrorDict.FILECANTREAD, new Object[]{_file.getAbsolutePath()});
			}
			// comprobar que sea un fichero
			if (!_file.isFile()) {
				throw new FPMException(BasicErrorDict.FILENOTFILE, new Object[]{_file.getAbsolutePath()});
			}
			//creamos el stream para leer del fichero
			inputStream = new FileInputStream(_file);
			
			// The total is the compressed size on disk, because the monitor wraps the raw zip
			// stream rather than the extracted bytes.
			if (_processMonitor != null) {
				//marcamos el total que se va a leer
				_processMonitor.setTotal(_file.length());
			}
			//descomprimimos el fichero
			reply = unzipStream(inputStream, _file.getName(), _toDirectory, _processMonitor);
			
			// unzipStream already calls end() on the same monitor when it succeeds, so on success
			// end() runs twice.
			if (_processMonitor != null) {
				//finalizamos el proceso de monitoreo
				_processMonitor.end();
			}
		}
		catch (IOException  e) {
			throw new FPMException(e);
		}
		finally {
			try {
				if (inputStream != null) {
					// Runs even when unzipStream fails. An IOException thrown here replaces any
					// exception already in flight.
					inputStream.close();
				}
			}
			catch (IOException  e) {
				throw new FPMException(e);
			}
		}
		
		return reply;
	}
	
	/**
	 * Descomprime un stream zip en un directorio con el nombre indicado.
	 *
	 * @param _stream Stream a descomprimir.
	 * @param _fileName Nombre del directorio de descompresión.
	 * @param _toDirectory Directorio destino del fichero descomprimido.
	 * @return El directorio donde se ha descomprimido el fichero.
	 * @throws FPMException Si se produce algún error al descomprimir.
	 */
	public static final File unzipStream(final InputStream _stream, final String _fileName, final File _toDirectory) throws FPMException {
		return unzipStream(_stream, _fileName, _toDirectory, null);
	}
	
	/**
	 * Descomprime un stream zip en un directorio con el nombre indicado.
	 *
	 * @param _stream Stream a descomprimir.
	 * @param _fileName Nombre del directorio de descompresión.
	 * @param _toDirectory Directorio destino del fichero descomprimido.
	 * @return El directorio donde se ha descomprimido el fichero.
	 * @param _processMonitor Monitor de proceso. Se invocará por cada lectura hecha y entrada extraida.
	 * @throws FPMException Si se produce algún error al descomprimir.
	 */
	public static final File unzipStream(final InputStream _stream, final String _fileName, final File _toDirectory, final ProcessMonitorAdapter _processMonitor) throws FPMException {
		// The result is _toDirectory/_fileName. Through unzipFile, the folder is named after the
		// whole zip name, extension included: data.zip into /out gives /out/data.zip.
		File reply = null;
		//stream del fichero zip
		BufferedInputStream bufferedStream = null;
		//stream del fichero de salida
		BufferedOutputStream bufferedOutputStream = null;
		//stream zip
		ZipInputStream zipStream = null;
		
		try {
			// comprobar no nulidad del stream
			if (_stream == null) {
				throw new FPMException(BasicErrorDict.ZIPSTREAMNULL);
			}
			
			// comprobar no nulidad del nombre del fichero
			if (_fileName == null) {
				throw new FPMException(BasicErrorDict.ZIPFILENAMENULL);
			}
			
			// comprobar no nulidad del directorio de destino
			if (_toDirectory == null) {
				throw new FPMException(BasicErrorDict.DIRECTORYNULL);
			}
			// comprobar la existencia del directorio de destino
			if (!_toDirectory.exists()) {
				throw new FPMException(BasicErrorDict.DIRECTORYNOTEXIST, new Object[]{_toDirectory.getAbsolutePath()});
			}
			// comprobar permiso de escritura del directorio de destino
			if (!_toDirectory.canWrite()) {
				throw new FPMException(BasicErrorDict.DIRECTORYCANTWRITE, new Object[]{_toDirectory.getAbsolutePath()});
			}
			// comprobar que sea un directorio el directorio de destino
			if (!_toDirectory.isDirectory()) {
				throw new FPMException(BasicErrorDict.DIRECTORYNOTDIRECTORY, new Object[]{_toDirectory.getAbsolutePath()});
			}
			
			//creamos el directorio
			reply = new File(_toDirectory, _fileName);
			// The mkdirs result is not checked. An existing directory is reused, and
			// FileOutputStream truncates files already in it that share an entry name.
			reply.mkdirs();
			
			//creamos el stream monitorizado
			bufferedStream = new BufferedInputStream(new MonitorizedInputStream(_stream, _processMonitor), BUFFERSIZE);
			//configuramos el stream en zip
			zipStream = new ZipInputStream(bufferedStream);
			
			ZipEntry zipEntry = null;
			
			//buffer de contenido de los ficheros descomprimidos
			byte[] buffer = new byte[BUFFERSIZE];
			//mientras haya más entradas (directorios o ficheros) que leer...
			while ((zipEntry = zipStream.getNextEntry()) != null) {
				
				// Entries with an empty name are skipped but still closed below.
				if (zipEntry.getName() != null && zipEntry.getName().length() > 0) {
					//crea el nuevo fichero
					File createdFile = new File(reply, zipEntry.getName());
					
					//la entrada no puede quedar fuera del directorio de descompresión
					String rootPath = reply.getCanonicalPath();
					// Canonical paths resolve ".." and symbolic links. An entry such as "../x"
					// resolves outside reply and raises ZipException, which the catch turns into
					// FPMException. Extraction stops there, and entries already written stay on
					// disk.
					String entryPath = createdFile.getCanonicalPath();
					// The separator suffix keeps a sibling such as /out/data.zip2 from passing a
					// plain prefix test against /out/data.zip.
					if (!entryPath.equals(rootPath) && !entryPath.startsWith(rootPath + File.separator)) {
						throw new ZipException("Entry outside target directory: " + zipEntry.getName());
					}
					
					//si es directorio, lo crea...
					if (zipEntry.isDirectory()) {
						createdFile.mkdirs();
					}
					//sino, es un fichero...
					else {
						//crear directorio jerarquía si existen...
						if (zipEntry.getName().indexOf('/') > 0) {
							//apuntamos al inicio del árbol de dirs...
							File currentDir = reply;
							//recorremos el path del fichero...
							final String[] directories = zipEntry.getName().split("\\/");
							//analizamos si hay que crear los subdirectorios en la ruta...
							//menos uno, que es el fichero final...
							for (int ic1 = 0; ic1 < directories.length - 1; ic1++) {
								//creamos el subdirectorio de la ruta a partir del actual apuntado
								//y movemos el apuntador al subdirectorio creado...
								currentDir = new File(currentDir, directories[ic1]);
								//y si no existe lo creamos...
								if (!currentDir.exists()) {
									// Parents are created here because an archive need not list
									// directory entries, or may list them after the files inside.
									// Names are split only on '/', the zip separator, and a name
									// starting with '/' skips this block.
									currentDir.mkdirs();
								}
							}
						}
						
						//obtenemos el stream del fichero a crear
						bufferedOutputStream = new BufferedOutputStream(new FileOutputStream(createdFile), BUFFERSIZE);
						//escribimos en el fichero a crear tanto como nos dé...
						int length = 0;
						// read returns -1 at the end of the current entry, not of the archive.
						// With a non-empty buffer it never returns 0.
						while ((length = zipStream.read(buffer)) >= 0) {
							bufferedOutputStream.write(buffer, 0, length);
						}
						bufferedOutputStream.close();
						// Cleared so the finally block closes only a stream left open by a failure
						// on the current entry.
						bufferedOutputStream = null;
					}
				}
				
				// Discards any unread data of the entry, including skipped ones, before moving to
				// the next.
				zipStream.closeEntry();
			}
			
			zipStream.close();
			
			// Reached only when every entry was extracted; failures skip end().
			if (_processMonitor != null) {
				//finalizamos el proceso de monitoreo
				_processMonitor.end();
			}
		}
		catch (ZipException  e) {
			throw new FPMException(e);
		}
		catch (IOException  e) {
			throw new FPMException(e);
		}
		finally {
			try {
				// Closing these streams again after zipStream.close() has no further effect.
				// BufferedInputStream.close also closes the stream it wraps.
				if (bufferedStream != null) {
					bufferedStream.close();
				}
			}
			catch (IOException  e) {
				throw new FPMException(e);
			}
			try {
				if (zipStream != null) {
					zipStream.close();
				}
			}
			catch (IOException  e) {
				throw new FPMException(e);
			}
			try {
				if (bufferedOutputStream != null) {
					bufferedOutputStream.close();
				}
			}
			catch (IOException  e) {
				throw new FPMException(e);
			}
		}
		
		return reply;
	}
	
	/**
	 * Comprime en un fichero zip un fichero o un directorio con el máximo nivel de compresión.
	 *
	 * @param _file Fichero a escribir la información comprimida.
	 * @param _fileOrDirectory Fichero o directorio a comprimir.
	 * @throws FPMException Si se produce algún error al comprimir.
	 */
	public static final void zipFileOrDirectoryToFile(final File _file, final File _fileOrDirectory) throws FPMException {
		// Defaults are BEST_COMPRESSION level, DEFLATED method and no monitor. Every overload ends
		// in the five-argument version.
		zipFileOrDirectoryToFile(_file, _fileOrDirectory, Deflater.BEST_COMPRESSION, ZipOutputStream.DEFLATED, null);
	}
	
	/**
	 * Comprime en un fichero zip un fichero o un directorio con el máximo nivel de compresión.
	 *
	 * @param _file Fichero a escribir la información comprimida.
	 * @param _fileOrDirectory Fichero o directorio a comprimir.
	 * @param _processMonitor Monitor de proceso. Se invocará por cada escritura hecha y entrada comprimida.
	 * @throws FPMException Si se produce algún error al comprimir.
	 */
	public static final void zipFileOrDirectoryToFile(final File _file, final File _fileOrDirectory, final ProcessMonitorAdapter _processMonitor) throws FPMException {
		zipFileOrDirectoryToFile(_file, _fileOrDirectory, Deflater.BEST_COMPRESSION, ZipOutputStream.DEFLATED, _processMonitor);
	}
	
	/**
	 * Comprime en un fichero zip un fichero o un directorio.
	 *
	 * @param _file Fichero a escribir la información comprimida.
	 * @param _fileOrDirectory Fichero o directorio a comprimir.
	 * @param _level Nivel de compresión. Por defecto <b>Deflater.BEST_COMPRESSION</b>.
	 * @throws FPMException Si se produce algún error al comprimir.
	 */
	public static final void zipFileOrDirectoryToFile(final File _file, final File _fileOrDirectory, final int _level) throws FPMException {
		zipFileOrDirectoryToFile(_file, _fileOrDirectory, _level, ZipOutputStream.DEFLATED, null);
	}
	
	/**
	 * Comprime en un fichero zip un fichero o un directorio.
	 *
	 * @param _file Fichero a escribir la información comprimida.
	 * @param _fileOrDirectory Fichero o directorio a comprimir.
	 * @param _level Nivel de compresión. Por defecto <b>Deflater.BEST_COMPRESSION</b>.
	 * @param _processMonitor Monitor de proceso. Se invocará por cada escritura hecha y entrada comprimida.
	 * @throws FPMException Si se produce algún error al comprimir.
	 */
	public static final void zipFileOrDirectoryToFile(final File _file, final File _fileOrDirectory, final int _level, final ProcessMonitorAdapter _processMonitor) throws FPMException {
		zipFileOrDirectoryToFile(_file, _fileOrDirectory, _level, ZipOutputStream.DEFLATED, _processMonitor);
	}
	
	/**
	 * Comprime en un fichero zip un fichero o un directorio.
	 *
	 * @param _file Fichero a escribir la información comprimida.
	 * @param _fileOrDirectory Fichero o directorio a comprimir.
	 * @param _level Nivel de compresión. Por defecto <b>Deflater.BEST_COMPRESSION</b>.
	 * @param _method Método de compresión. Por defecto <b>ZipOutputStream.DEFLATED</b>.
	 * @throws FPMException Si se produce algún error al comprimir.
	 */
	public static final void zipFileOrDirectoryToFile(final File _file, final File _fileOrDirectory, final int _level, final int _method) throws FPMException {
		zipFileOrDirectoryToFile(_file, _fileOrDirectory, _level, _method, null);
	}
	
	/**
	 * Comprime en un fichero zip un fichero o un directorio.
	 *
	 * @param _file Fichero a escribir la información comprimida.
	 * @param _fileOrDirectory Fichero o directorio a comprimir.
	 * @param _level Nivel de compresión. Por defecto <b>Deflater.BEST_COMPRESSION</b>.
	 * @param _method Método de compresión. Por defecto <b>ZipOutputStream.DEFLATED</b>.
	 * @param _processMonitor Monitor de proceso. Se invocará por cada escritura hecha y entrada comprimida.
	 * @throws FPMException Si se produce algún error al comprimir.
	 */
	public static final void zipFileOrDirectoryToFile(final File _file, final File _fileOrDirectory, final int _level, final int _method, final ProcessMonitorAdapter _processMonitor) throws FPMException {
		// closeZipStream at the end of zipFileOrDirectory closes it through the buffer and zip
		// wrappers; the finally below closes it when compression fails.
		FileOutputStream outputStream = null;
		
		try {
			// comprobar nulidad del fichero
			if (_file == null) {
				throw new FPMException(BasicErrorDict.FILENULL);
			}
			// comprobar que el fichero NO existe
			if (_file.exists()) {
				// Existing targets are refused, so an existing archive is never overwritten or
				// appended to.
				throw new FPMException(BasicErrorDict.FILEALREADYEXIST, new Object[]{_file.getAbsolutePath()});
			}
			//creamos el fichero
			_file.createNewFile();
			
			// comprobar que el fichero se puede escribir
			if (!_file.canWrite()) {
				// These checks run after createNewFile, so the file already exists on disk when
				// they fail.
				throw new FPMException(BasicErrorDict.FILECANTWRITE, new Object[]{_file.getAbsolutePath()});
			}
			
			// comprobar que sea un fichero
			if (!_file.isFile()) {
				throw new FPMException(BasicErrorDict.FILENOTFILE, new Object[]{_file.getAbsolutePath()});
			}
			//creamos el stream para escribir en el fichero
			outputStream = new FileOutputStream(_file);
			//comprimimos el fichero o el directorio en un fichero fisico
			zipFileOrDirectory(outputStream, _fileOrDirectory, _level, _method, _processMonitor);
		}
		catch (FPMException e) {
			// Rethrown as is so dictionary errors keep their code; only I/O errors are wrapped.
			throw e;
		}
		catch (FileNotFoundException  e) {
			throw new FPMException(e);
		}
		catch (IOException  e) {
			throw new FPMException(e);
		}
		finally {
			IOUtils.closeQuietly(outputStream);
		}
	}
	
	/**
	 * Comprime en un stream zip un fichero o un directorio con el máximo nivel de compresión.
	 *
	 * @param _stream Stream de salida a escribir la información comprimida.
	 * @param _fileOrDirectory Fichero o directorio a comprimir.
	 * @throws FPMException Si se produce algún error al comprimir.
	 */
	public static final void zipFileOrDirectory(final OutputStream _stream, final File _fileOrDirectory) throws FPMException {
		zipFileOrDirectory(_stream, _fileOrDirectory, Deflater.BEST_COMPRESSION, ZipOutputStream.DEFLATED, null);
	}
	
	/**
	 * Comprime en un stream zip un fichero o un directorio con el máximo nivel de compresión.
	 *
	 * @param _stream Stream de salida a escribir la información comprimida.
	 * @param _fileOrDirectory Fichero o directorio a comprimir.
	 * @param _processMonitor Monitor de proceso. Se invocará por cada escritura hecha y entrada comprimida.
	 * @throws FPMException Si se produce algún error al comprimir.
	 */
	public static final void zipFileOrDirectory(final OutputStream _stream, final File _fileOrDirectory, final ProcessMonitorAdapter _processMonitor) throws FPMException {
		zipFileOrDirectory(_stream, _fileOrDirectory, Deflater.BEST_COMPRESSION, ZipOutputStream.DEFLATED, _processMonitor);
	}
	
	/**
	 * Comprime en un stream zip un fichero o un directorio.
	 *
	 * @param _stream Stream de salida a escribir la información comprimida.
	 * @param _fileOrDirectory Fichero o directorio a comprimir.
	 * @param _level Nivel de compresión. Por defecto <b>Deflater.BEST_COMPRESSION</b>.
	 * @throws FPMException Si se produce algún error al comprimir.
	 */
	public static final void zipFileOrDirectory(final OutputStream _stream, final File _fileOrDirectory, final int _level) throws FPMException {
		zipFileOrDirectory(_stream, _fileOrDirectory, _level, ZipOutputStream.DEFLATED, null);
	}
	
	/**
	 * Comprime en un stream zip un fichero o un directorio.
	 *
	 * @param _stream Stream de salida a escribir la información comprimida.
	 * @param _fileOrDirectory Fichero o directorio a comprimir.
	 * @param _level Nivel de compresión. Por defecto <b>Deflater.BEST_COMPRESSION</b>.
	 * @param _processMonitor Monitor de proceso. Se invocará por cada escritura hecha y entrada comprimida.
	 * @throws FPMException Si se produce algún error al comprimir.
	 */
	public static final void zipFileOrDirectory(final OutputStream _stream, final File _fileOrDirectory, final int _level, final ProcessMonitorAdapter _processMonitor) throws FPMException {
		zipFileOrDirectory(_stream, _fileOrDirectory, _level, ZipOutputStream.DEFLATED, _processMonitor);
	}
	
	/**
	 * Comprime en un stream zip un fichero o un directorio.
	 *
	 * @param _stream Stream de salida a escribir la información comprimida.
	 * @param _fileOrDirectory Fichero o directorio a comprimir.
	 * @param _level Nivel de compresión. Por defecto <b>Deflater.BEST_COMPRESSION</b>.
	 * @param _method Método de compresión. Por defecto <b>ZipOutputStream.DEFLATED</b>.
	 * @throws FPMException Si se produce algún error al comprimir.
	 */
	public static final void zipFileOrDirectory(final OutputStream _stream, final File _fileOrDirectory, final int _level, final int _method) throws FPMException {
		zipFileOrDirectory(_stream, _fileOrDirectory, _level, _method, null);
	}
	
	/**
	 * Comprime en un stream zip un fichero o un directorio.
	 *
	 * @param _stream Stream de salida a escribir la información comprimida.
	 * @param _fileOrDirectory Fichero o directorio a comprimir.
	 * @param _level Nivel de compresión. Por defecto <b>Deflater.BEST_COMPRESSION</b>.
	 * @param _method Método de compresión. Por defecto <b>ZipOutputStream.DEFLATED</b>.
	 * @param _processMonitor Monitor de proceso. Se invocará por cada escritura hecha y entrada comprimida.
	 * @throws FPMException Si se produce algún error al comprimir.
	 */
	public static final void zipFileOrDirectory(final OutputStream _stream, final File _fileOrDirectory, final int _level, final int _method, final ProcessMonitorAdapter _processMonitor) throws FPMException {
		// Number of leading characters cut from each absolute path to form the entry name. Zipping
		// /data/in gives 9 (8 plus the separator), so /data/in/a/b.txt becomes "a/b.txt" and the
		// root gets no entry. Names keep the platform separator.
		int rootPathSize = 0;
		
		try {
			// comprobar nulidad del stream
			if (_stream == null) {
				throw new FPMException(BasicErrorDict.ZIPSTREAMNULL);
			}
			// comprobar nulidad del fichero o directorio de entrada
			if (_fileOrDirectory == null) {
				throw new FPMException(BasicErrorDict.FILENULL);
			}
			// comprobar la existencia del fichero o directorio de entrada
			if (!_fileOrDirectory.exists()) {
				throw new FPMException(BasicErrorDict.FILENOTEXIST, new Object[]{_fileOrDirectory.getAbsolutePath()});
			}
			// comprobar permiso de leer
			if (!_fileOrDirectory.canRead()) {
				throw new FPMException(BasicErrorDict.FILECANTREAD, new Object[]{_fileOrDirectory.getAbsolutePath()});
			}
			
			//una pila con los ficheros que serán las entradas del zip...
			Stack<File> files = new Stack<File>();
			
			//si es un directorio...
			if (_fileOrDirectory.isDirectory()) {
				// Progress below is added per file, so it sums to this total only if the tree is
				// unchanged during compression.
				if (_processMonitor != null) {
					//marcamos el total que se va a leer
					_processMonitor.setTotal(FileUtils.getDirectorySize(_fileOrDirectory));
				}
				
				//introducimos todos los ficheros o directorios contenidos en el directorio
				files.addAll(Arrays.asList(_fileOrDirectory.listFiles()));
				//obtenemos el tamaño del directorio raiz para cortarlo de las entradas generadas
				rootPathSize = _fileOrDirectory.getAbsolutePath().length() + 1;
			}
			//si es un fichero...
			else {
				// A single file is cut at its parent, so /data/in/x.txt becomes "x.txt". A File
				// with no parent, such as a bare relative name, uses 1 and drops only the first
				// character of its absolute path.
				if (_processMonitor != null) {
					//marcamos el total que se va a leer
					_processMonitor.setTotal(_fileOrDirectory.length());
				}
				
				//introducimos el fichero...
				files.add(_fileOrDirectory);
				//cogemos el path del directorio acabado en '/' o '\\'
				rootPathSize = (_fileOrDirectory.getParentFile() != null ? (_fileOrDirectory.getParentFile().getAbsolutePath().length() + 1) : 1);
			}
			
			//abrimos el stream zip con la configuración pasada por argumentos...
			ZipOutputStream zipStream = openZipStream(_stream, _level, _method);
			
			//devanamos la pila de ficheros...
			while (!files.empty()) {
				//obtenemos el fichero de la cima de la pila...
				File currentFile = files.pop();
				
				//si es un directorio...
				if (currentFile.isDirectory()) {
					// Contents are pushed back on the stack, so traversal is depth-first, with
					// entries in reverse listFiles order and not sorted. Directories never get
					// entries, so empty directories are absent from the archive.
					files.addAll(Arrays.asList(currentFile.listFiles()));
				}
				//si es un fichero...
				else {
					if (_processMonitor != null) {
						//incrementamos el progreso con lo que se va a leer
						_processMonitor.incrementProgress(currentFile.length());
					}
					fileEntry(zipStream, currentFile.getAbsolutePath().substring(rootPathSize), currentFile);
				}
			}
			
			// Closing writes the central directory and also closes _stream, so the caller's stream
			// cannot be written to afterwards.
			closeZipStream(zipStream);
			
			if (_processMonitor != null) {
				//finalizamos el proceso de monitoreo
				_processMonitor.end();
			}
		}
		catch (FPMException e) {
			throw e;
		}
		catch (Throwable  e) {
			// Throwable is wrapped so that runtime errors also reach callers as FPMException. One
			// case is a NullPointerException from Arrays.asList when listFiles returns null.
			throw new FPMException(e);
		}
	}
	
	/**
	 * Abre un stream zip para escribir información sobre éste.
	 * @param _stream Stream de salida a escribir la información comprimida.
	 * @return Fichero zip en el stream de salida especificado.
	 * @throws FPMException Si se produce algún error al abrir el stream.
	 */
	public static final ZipOutputStream openZipStream(final OutputStream _stream) throws FPMException {
		return openZipStream(_stream, Deflater.BEST_COMPRESSION, ZipOutputStream.DEFLATED);
	}
	
	/**
	 * Abre un stream zip para escribir información sobre éste.
	 * @param _stream Stream de salida a escribir la información comprimida.
	 * @param _level Nivel de compresión. Por defecto <b>Deflater.BEST_COMPRESSION</b>.
	 * @return Fichero zip en el stream de salida especificado.
	 * @throws FPMException Si se produce algún error al abrir el stream.
	 */
	public static final ZipOutputStream openZipStream(final OutputStream _stream, final int _level) throws FPMException {
		return openZipStream(_stream, _level, ZipOutputStream.DEFLATED);
	}
	
	/**
	 * Abre un stream zip para escribir información sobre éste.
	 * El método de compresión no se aplica al stream.
	 * @param _stream Stream de salida a escribir la información comprimida.
	 * @param _level Nivel de compresión. Por defecto <b>Deflater.BEST_COMPRESSION</b>.
	 * @param _method Método de compresión. Por defecto <b>ZipOutputStream.DEFLATED</b>.
	 * @return Fichero zip en el stream de salida especificado.
	 * @throws FPMException Si se produce algún error al abrir el stream.
	 */
	public static final ZipOutputStream openZipStream(final OutputStream _stream, final int _level, final int _method) throws FPMException {
		// The returned stream owns _stream: closing it through closeZipStream flushes the buffer
		// and closes _stream.
		ZipOutputStream reply = null;
		
		try {
			// comprobar nulidad del stream
			if (_stream == null) {
				throw new FPMException(BasicErrorDict.ZIPSTREAMNULL);
			}
			//filtro para escritura en el zip
			BufferedOutputStream bufferedOutputStream = new BufferedOutputStream(_stream, BUFFERSIZE);
			//configuramos el stream en zip
			reply = new ZipOutputStream(bufferedOutputStream);
			reply.setLevel(_level);
		}
		catch (FPMException e) {
			throw e;
		}
		catch (Throwable  e) {
			throw new FPMException(e);
		}
		
		return reply;
	}
	
	/**
	 * Establece una entrada en el stream zip con datos marshalling a xml.
	 * @param _stream Stream destino.
	 * @param _destinyFile Carpeta o carpetas de destino en el zip. P.Ej.: /carpeta/carpeta, carpeta/carpeta,...
	 * @param _context Contexto de marshalling.
	 * @param _object Objeto con datos a marshalling.
	 * @throws FPMException Si se produce algún error al escribir la entrada.
	 */
	public static final void marshallZipEntry(final ZipOutputStream _stream, final String _destinyFile,  final JAXBContext _context, final Object _object) throws FPMException {
		// Each call adds one entry named exactly as given, a leading '/' included, and leaves the
		// zip open. A name already used raises ZipException from putNextEntry, which becomes
		// FPMException.
		try {
			// comprobar nulidad del stream
			if (_stream == null) {
				throw new FPMException(BasicErrorDict.ZIPSTREAMNULL);
			}
			// comprobar nulidad del fichero o directorio de destino en el stream
			if (_destinyFile == null) {
				throw new FPMException(BasicErrorDict.ZIPFILENAMENULL);
			}
			//una nueva entrada al zip
			_stream.putNextEntry(new ZipEntry(_destinyFile));
			//escribimos en la entrada con marshalling
			JAXBUtils.marshall(_context, _object, _stream);
			//cerramos esta entrada del zip
			_stream.closeEntry();
			//aseguramos que no haya nada en el buffer sin volcar al stream
			_stream.flush();
		}
		catch (IOException  e) {
			throw new FPMException(e);
		}
	}
	
	
	/**
	 * Incluye en una entrada del zip el fichero especificado.
	 * 
	 * @param _stream Stream zip. Se obtiene llamando al método openZipStream.
	 * @param _destinyFile Fichero destino en el zip.
	 * @param _file Fichero origen.
	 * @throws FPMException Si se produce algún error al comprimir.
	 */
	public static final void fileEntry (final ZipOutputStream _stream, final String _destinyFile, final File _file) throws FPMException {
		//stream de entrada del fichero
		FileInputStream inputStream = null;
		
		// A directory passes every check but writes nothing; only regular files produce an entry.
		try {
			// comprobar nulidad del stream
			if (_stream == null) {
				throw new FPMException(BasicErrorDict.ZIPSTREAMNULL);
			}
			// comprobar nulidad del fichero o directorio de destino en el stream
			if (_destinyFile == null) {
				throw new FPMException(BasicErrorDict.ZIPFILENAMENULL);
			}
			// comprobar nulidad del fichero o directorio de entrada
			if (_file == null) {
				throw new FPMException(BasicErrorDict.FILENULL);
			}
			// comprobar la existencia del fichero o directorio de entrada
			if (!_file.exists()) {
				throw new FPMException(BasicErrorDict.FILENOTEXIST, new Object[]{_file.getAbsolutePath()});
			}
			// comprobar permiso de leer
			if (!_file.canRead()) {
				throw new FPMException(BasicErrorDict.FILECANTREAD, new Object[]{_file.getAbsolutePath()});
			}
			//si es un fichero...
			if (_file.isFile()) {
				//obtenemos el stream del fichero de entrada
				inputStream = new FileInputStream(_file);
				//metemos en la entrada del zip el fichero de entrada con el destino en el zip
				inputStreamEntry(_stream, _destinyFile, inputStream);
			}
		}
		catch (FPMException e) {
			throw e;
		}
		catch (IOException  e) {
			throw new FPMException(e);
		}
		finally {
			try {
				// inputStreamEntry closes this stream through its buffer once it has wrapped it.
				// This close covers failures before that point.
				if (inputStream != null) {
					inputStream.close();
				}
			}
			catch (IOException  e) {
				throw new FPMException(e);
			}
		}
	}
	
	
	/**
	 * Incluye en una entrada del zip el flujo de datos especificado.
	 * 
	 * @param _stream Stream zip. Se obtiene llamando al método openZipStream.
	 * @param _destinyFile Fichero destino en el zip.
	 * @param _inputStream Flujo de datos origen.
	 * @throws FPMException Si se produce algún error al comprimir.
	 */
	public static final void inputStreamEntry (final ZipOutputStream _stream, final String _destinyFile, final InputStream _inputStream) throws FPMException {
		//filtro de stream
		BufferedInputStream bufferedStream = null;
		//buffer de lectura/escritura
		byte[] buffer = new byte[BUFFERSIZE];
		
		try {
			// comprobar nulidad del stream de zip
			if (_stream == null) {
				throw new FPMException(BasicErrorDict.ZIPSTREAMNULL);
			}
			// comprobar nulidad del fichero o directorio de destino en el stream
			if (_destinyFile == null) {
				throw new FPMException(BasicErrorDict.ZIPFILENAMENULL);
			}
			// comprobar nulidad del flujo de datos de entrada
			if (_inputStream == null) {
				// Reuses ZIPSTREAMNULL, so a null zip stream and a null input stream report the
				// same error.
				throw new FPMException(BasicErrorDict.ZIPSTREAMNULL);
			}
			
			//una nueva entrada al zip
			_stream.putNextEntry(new ZipEntry(_destinyFile));
			//establecemos el filtro
			bufferedStream = new BufferedInputStream(_inputStream, BUFFERSIZE);
			//insertamos en la entrada del zip
			int length = 0;
			// read returns -1 only at the end of the input; each chunk is written to the current
			// entry.
			while((length = bufferedStream.read(buffer)) >= 0) {
				//escribimos en el stream zip
				_stream.write(buffer, 0, length);
			}
			
			// Closing the buffer also closes _inputStream, so the caller must not reuse it.
			bufferedStream.close();
			
			//cerramos esta entrada del zip
			_stream.closeEntry();
			//aseguramos que no haya nada en el buffer sin volcar al stream
			_stream.flush();
		}
		catch (IOException  e) {
			throw new FPMException(e);
		}
		finally {
			try {
				if (bufferedStream != null) {
					bufferedStream.close();
				}
			}
			catch (IOException  e) {
				throw new FPMException(e);
			}
		}
	}
	
	/**
	 * Cierra el stream zip especificado
	 * @param _stream Stream zip.
	 * @throws FPMException Si se produce algún error al cerrar el stream.
	 */
	public static final void closeZipStream(final ZipOutputStream _stream) throws FPMException {
		try {
			// comprobar nulidad del stream
			if (_stream == null) {
				throw new FPMException(BasicErrorDict.ZIPSTREAMNULL);
			}
			
			// close finishes the archive by writing the central directory, and without it the
			// output is not a readable zip. A second close has no further effect.
			_stream.close();
		}
		catch (IOException  e) {
			throw new FPMException(e);
		}
	}
}
