package com.quarino.net.http;

import com.quarino.monitor.ProcessMonitorAdapter;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Map;
import java.util.Set;

import org.apache.commons.httpclient.Credentials;
import org.apache.commons.httpclient.HttpClient;
import org.apache.commons.httpclient.HttpException;
import org.apache.commons.httpclient.HttpState;
import org.apache.commons.httpclient.HttpStatus;
import org.apache.commons.httpclient.UsernamePasswordCredentials;
import org.apache.commons.httpclient.auth.AuthScope;
import org.apache.commons.httpclient.methods.ByteArrayRequestEntity;
import org.apache.commons.httpclient.methods.GetMethod;
import org.apache.commons.httpclient.methods.PostMethod;
import org.apache.commons.httpclient.methods.RequestEntity;

public class HttpService {
	
	/**
	 * 16384 bytes, used both for the copy buffer and for the BufferedInputStream.
	 */
	public static final int DOWNLOADBUFFERSIZE = 16 * 1024;
	
	/**
	 * Obtiene un cliente http para servir peticiones.
	 * @return cliente http para servir peticiones.
	 */
	protected static HttpClient getHttpClient(HttpConfig httpConfig) {
		// Guarda el cliente http.
		HttpClient reply = new HttpClient();
		// Crea la configuración del estado inicial.
		HttpState initialState = new HttpState();
		
		// Si hace falta autenticación, configura el cliente http.
    	if (httpConfig.isRequiredAuthentication()) {
    		// Crea y asocia las credenciales al estado inicial.
    		Credentials credentials = new UsernamePasswordCredentials(httpConfig.getAuthenticationUser(), httpConfig.getAuthenticationPassword());
        	// AuthScope.ANY offers these credentials to any host, port, realm and scheme that
        	// issues a challenge.
        	initialState.setCredentials(AuthScope.ANY, credentials);
    	}
		// Asocia el estado inicial. El cliente iniciará con él como estado.
		reply.setState(initialState);
		
    	// Si hace falta hostname de proxy y puerto, lo configura.
    	if (httpConfig.isRequiredProxy()) {
    		// Without this, the request connects directly.
    		reply.getHostConfiguration().setProxy(httpConfig.getProxyHost(), httpConfig.getProxyPort());
    	}
    	
    	// Each request gets its own client and state, so credentials and cookies do not carry over
    	// between calls.
    	return reply;
	}
	
	/**
	 * All overloads funnel into the four-argument form. Without an output stream the body is
	 * returned; with one, the body is copied to the stream and null is returned.
	 */
	public static byte[] doGet(HttpConfig httpConfig) throws HttpServiceException {
		return HttpService.doGet(httpConfig, null, null, null);
	}
	
	public static byte[] doGet(HttpConfig httpConfig, ProcessMonitorAdapter _monitor) throws HttpServiceException {
		return HttpService.doGet(httpConfig, null, null, _monitor);
	}
	
	public static byte[] doGet(HttpConfig httpConfig, OutputStream _outputStream) throws HttpServiceException {
		return HttpService.doGet(httpConfig, null, _outputStream, null);
	}
	
	public static byte[] doGet(HttpConfig httpConfig, OutputStream _outputStream, ProcessMonitorAdapter _monitor) throws HttpServiceException {
		return HttpService.doGet(httpConfig, null, _outputStream, _monitor);
	}
	
	public static byte[] doGet(HttpConfig httpConfig, Map<String, String> requestHeaderParams) throws HttpServiceException {
		return HttpService.doGet(httpConfig, requestHeaderParams, null, null);
	}
	
	public static byte[] doGet(HttpConfig httpConfig, Map<String, String> requestHeaderParams, ProcessMonitorAdapter _monitor) throws HttpServiceException {
		return HttpService.doGet(httpConfig, requestHeaderParams, null, _monitor);
	}
	
	public static byte[] doGet(HttpConfig httpConfig, Map<String, String> requestHeaderParams, OutputStream _outputStream, ProcessMonitorAdapter _monitor) throws HttpServiceException {
		// Guarda la respuesta en formato byte.
		byte[] reply = null;
		// Declara el cliente http.
		HttpClient httpClient = null;
		// Declara el método de la petición.
		GetMethod method = null;
    	try {
    		// Define el cliente http.
    		httpClient = getHttpClient(httpConfig);
    		// Crea el objeto get con la url de destino.
    		method = new GetMethod(httpConfig.getUrl());
    		// Activa la autenticación de los mensajes.
    		method.setDoAuthentication(true);
    		// Configura los parámetros de la cabecera.
    		if (requestHeaderParams != null) {
    			// setRequestHeader replaces any earlier header of the same name.
    			Set<String> setKeys = requestHeaderParams.keySet();
    			for (String key : setKeys) {
    				method.setRequestHeader(key, requestHeaderParams.get(key));
    			}
    		}
    		// Ejecuta la petición get.
			int statusCode = httpClient.executeMethod(method);
			// Only exactly 200 counts as success. Any other code, including other 2xx codes,
			// throws with that code.
			if (statusCode != HttpStatus.SC_OK) { // No ha ido bien.
				throw new HttpServiceException(statusCode);
			}
			else {
				// This path buffers the whole body in memory.
				if (_outputStream == null) {
					// Obtiene la respuesta como bytes.
					reply = method.getResponseBody();
				} else {
					if (_monitor != null) {
						// The length is -1 when the response has no Content-Length header, so the
						// monitor falls back to its own rate.
						_monitor.setTotal(method.getResponseContentLength());
					}
					
					byte[] byteBuffer = new byte[DOWNLOADBUFFERSIZE];
					BufferedInputStream inputStream = new BufferedInputStream(method.getResponseBodyAsStream(), DOWNLOADBUFFERSIZE);
					int readed = 0;
					// Stops at -1, which means end of stream.
					while ((readed = inputStream.read(byteBuffer, 0, DOWNLOADBUFFERSIZE)) > 0) {
						_outputStream.write(byteBuffer, 0, readed);
						if (_monitor != null) {
				    		_monitor.incrementProgress(readed);
			    		}
					}
					// Only the response stream is closed here; the caller's output stream stays
					// open. Close errors are printed and ignored.
					try {inputStream.close();} catch(Throwable e) {e.printStackTrace();}
				
					if (_monitor != null) {
						// Reached only after a complete copy; on any exception end() is skipped.
						_monitor.end();
					}
				}
			}
		}
    	catch (HttpException httpException) {
    		throw new HttpServiceException(httpException);
    	}
    	catch (IOException ioException) {
    		throw new HttpServiceException(ioException);
    	}
    	finally {
    		if (method != null) {
    			// Runs in finally so the connection is released on every path, and only after the
    			// body has been fully read.
    			method.releaseConnection();
    		}
    	}
    	
    	return reply;
	}
	
	/**
	 * Overloads pass either form parameters or a raw byte body, never both, to the private method.
	 */
	public static byte[] doPost(HttpConfig httpConfig) throws HttpServiceException {
		return HttpService.doPost(httpConfig, null, null, null, null, null);
	}
	
	public static byte[] doPost(HttpConfig httpConfig, ProcessMonitorAdapter _monitor) throws HttpServiceException {
		return HttpService.doPost(httpConfig, null, null, null, null, _monitor);
	}
	
	public static byte[] doPost(HttpConfig httpConfig, OutputStream _outputStream) throws HttpServiceException {
		return HttpService.doPost(httpConfig, null, null, null, _outputStream, null);
	}
	
	public static byte[] doPost(HttpConfig httpConfig, OutputStream _outputStream, ProcessMonitorAdapter _monitor) throws HttpServiceException {
		return HttpService.doPost(httpConfig, null, null, null, _outputStream, _monitor);
	}
	
	public static byte[] doPost(HttpConfig httpConfig, byte[] requestBytes) throws HttpServiceException {
		return HttpService.doPost(httpConfig, null, null, requestBytes, null, null);
	}
	
	public static byte[] doPost(HttpConfig httpConfig, byte[] requestBytes, ProcessMonitorAdapter _monitor) throws HttpServiceException {
		return HttpService.doPost(httpConfig, null, null, requestBytes, null, _monitor);
	}
	
	public static byte[] doPost(HttpConfig httpConfig, byte[] requestBytes, OutputStream _outputStream) throws HttpServiceException {
		return HttpService.doPost(httpConfig, null, null, requestBytes, _outputStream, null);
	}
	
	public static byte[] doPost(HttpConfig httpConfig, byte[] requestBytes, OutputStream _outputStream, ProcessMonitorAdapter _monitor) throws HttpServiceException {
		return HttpService.doPost(httpConfig, null, null, requestBytes, _outputStream, _monitor);
	}
	
	
	public static byte[] doPost(HttpConfig httpConfig, Map<String, String> requestHeaderParams, byte[] requestBytes) throws HttpServiceException {
		return HttpService.doPost(httpConfig, requestHeaderParams, null, requestBytes, null, null);
	}
	
	public static byte[] doPost(HttpConfig httpConfig, Map<String, String> requestHeaderParams, byte[] requestBytes, ProcessMonitorAdapter _monitor) throws HttpServiceException {
		return HttpService.doPost(httpConfig, requestHeaderParams, null, requestBytes, null, _monitor);
	}
	
	public static byte[] doPost(HttpConfig httpConfig, Map<String, String> requestHeaderParams, byte[] requestBytes, OutputStream _outputStream) throws HttpServiceException {
		return HttpService.doPost(httpConfig, requestHeaderParams, null, requestBytes, _outputStream, null);
	}
	
	public static byte[] doPost(HttpConfig httpConfig, Map<String, String> requestHeaderParams, byte[] requestBytes, OutputStream _outputStream, ProcessMonitorAdapter _monitor) throws HttpServiceException {
		return HttpService.doPost(httpConfig, requestHeaderParams, null, requestBytes, _outputStream, _monitor);
	}
	
	
	public static byte[] doPost(HttpConfig httpConfig, Map<String, String> requestHeaderParams, Map<String, Object> requestPostParams) throws HttpServiceException {
		return HttpService.doPost(httpConfig, requestHeaderParams, requestPostParams, null, null, null);
	}
	
	public static byte[] doPost(HttpConfig httpConfig, Map<String, String> requestHeaderParams, Map<String, Object> requestPostParams, ProcessMonitorAdapter _monitor) throws HttpServiceException {
		return HttpService.doPost(httpConfig, requestHeaderParams, requestPostParams, null, null, _monitor);
	}
	
	public static byte[] doPost(HttpConfig httpConfig, Map<String, String> requestHeaderParams, Map<String, Object> requestPostParams, OutputStream _outputStream) throws HttpServiceException {
		return HttpService.doPost(httpConfig, requestHeaderParams, requestPostParams, null, _outputStream, null);
	}
	
	public static byte[] doPost(HttpConfig httpConfig, Map<String, String> requestHeaderParams, Map<String, Object> requestPostParams, OutputStream _outputStream, ProcessMonitorAdapter _monitor) throws HttpServiceException {
		return HttpService.doPost(httpConfig, requestHeaderParams, requestPostParams, null, _outputStream, _monitor);
	}
	
    /**
     * Realiza una petición HTTP POST a través de Apache HttpClient.
     * @param requestHeaderParams Parámetros a pasar en la cabecera de la petición.
     * @param requestPostParams Parámetros a pasar en el cuerpo del mensaje.
     * @param requestBytes Cuerpo a enviar directamente.
     * @param _monitor 
     * @return Cuerpo del mensaje de respuesta de la llamada.
     * @throws HttpServiceException Será lanzada cuando exista cualquier problema durante la petición.
     */
    private static byte[] doPost(HttpConfig httpConfig, Map<String, String> requestHeaderParams, Map<String, Object> requestPostParams, byte[] requestBytes, OutputStream _outputStream, ProcessMonitorAdapter _monitor) throws HttpServiceException {
    	// Guarda la respuesta en formato byte.
    	byte[] reply = null;
    	// Declara el cliente http.
    	HttpClient httpClient = null;
    	// Declara el método de la petición.
    	PostMethod method = null;
    	try {
    		// Define el cliente http.
    		httpClient = getHttpClient(httpConfig);
    		// Crea el objeto post con la url de destino.
    		method = new PostMethod(httpConfig.getUrl());
    		// Activa la autenticación de los mensajes.
    		method.setDoAuthentication(true);
    		// Configura los parámetros de la cabecera.
    		if (requestHeaderParams != null) {
    			Set<String> setKeys = requestHeaderParams.keySet();
    			for (String key : setKeys) {
    				method.setRequestHeader(key, requestHeaderParams.get(key));
    			}
    		}
    		// Configura los parámetros del cuerpo del mensaje.
    		if (requestPostParams != null) {
    			Set<String> setKeys = requestPostParams.keySet();
    			for (String key : setKeys) {
    				// Values are cast to String, so a non-String value throws ClassCastException.
    				method.addParameter(key, (String)requestPostParams.get(key));
    			}
    		}
    		// Añade el cuerpo en formato bytes al mensaje.
    		if (requestBytes != null) {
    			RequestEntity requestEntity = new ByteArrayRequestEntity(requestBytes);
    			// Chunked transfer encoding is used, so no Content-Length header is sent for the
    			// byte body.
    			method.setContentChunked(true);
        		method.setRequestEntity(requestEntity);
    		}
    		// Ejecuta la petición post.
			int statusCode = httpClient.executeMethod(method);
			if (statusCode != HttpStatus.SC_OK) { // No ha ido bien.
				throw new HttpServiceException(statusCode);
			}
			else {
				if (_outputStream == null) {
					// Obtiene la respuesta como bytes.
					reply = method.getResponseBody();
				} else {
					if (_monitor != null) {
						_monitor.setTotal(method.getResponseContentLength());
					}
					
					byte[] byteBuffer = new byte[DOWNLOADBUFFERSIZE];
					BufferedInputStream inputStream = new BufferedInputStream(method.getResponseBodyAsStream(), DOWNLOADBUFFERSIZE);
					int readed = 0;
					while ((readed = inputStream.read(byteBuffer, 0, DOWNLOADBUFFERSIZE)) > 0) {
						_outputStream.write(byteBuffer, 0, readed);
						if (_monitor != null) {
				    		_monitor.incrementProgress(readed);
			    		}
					}
					try {inputStream.close();} catch(Throwable e) {e.printStackTrace();}
					if (_monitor != null) {
						_monitor.end();
					}
				}
			}
		}
    	catch (HttpException httpException) {
    		throw new HttpServiceException(httpException);
    	}
    	catch (IOException ioException) {
    		throw new HttpServiceException(ioException);
    	}
    	finally {
    		// Release errors are printed and swallowed so they cannot replace an exception already
    		// thrown from the try.
    		try {
    			if (method != null) {
    				method.releaseConnection();
    			}
    		} catch (Throwable e) {
    			e.printStackTrace();
    		}
    	}
    	
    	return reply;
    	
    }

    /**
     * Realiza una petición HTTP POST de tipo Multipart a través de Apache HttpClient.
     * @param requestHeaderParams Parámetros a pasar en la cabecera de la petición.
     * @param requestPostParams Parámetros a pasar en el cuerpo del mensaje.
     * @return Cuerpo del mensaje de respuesta de la llamada. 
     * @throws HttpServiceException Será lanzada cuando exista cualquier problema durante la petición.
     */
    public static byte[] doPostMultipart(HttpConfig httpConfig, Map<String, String> requestHeaderParams, Map<String, Object> requestPostParams) throws HttpServiceException{
    	//TODO: Now postMultipart function is not implemented. If you need this function then implements ;P
    	throw new HttpServiceException("TODO: Now postMultipart function is not implemented. If you need this function then implements ;P");
    }
}
