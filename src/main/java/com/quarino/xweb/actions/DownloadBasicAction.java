/*
 * Serves a file download as the response of a transactional action. performAction takes a file
 * name and content type from the parameter map, sets the response headers, then hands the response
 * stream to streamZip. By default streamZip zips the name-to-content map returned by
 * downloadFiles, which subclasses override to supply the files. getTemplate is a helper for
 * loading classpath text those subclasses can build content from.
 */
package com.quarino.xweb.actions;

import com.lynxit.utils.UrlHelper;
import com.lynxit.xweb.users.LoggedUser;
import com.quarino.exception.FPMException;
import com.quarino.exception.dict.BasicWarningDict;
import com.quarino.utils.ZipUtils;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.zip.ZipOutputStream;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.log4j.Logger;
import org.hibernate.Session;

/**
 * This class extends from the EnhancedBasicAction class of FPM to provide
 * auxiliary methods for actions that need to download files.
 */
public abstract class DownloadBasicAction extends EnhancedBasicAction {
	
	//-----------------------------------------------------------------
	// Inner loggers
	//-----------------------------------------------------------------
	private static final Logger logger = Logger.getLogger(DownloadBasicAction.class);
	
	//-----------------------------------------------------------------
	// Constants
	//-----------------------------------------------------------------
	private static final String FILENAME = "FileName";
	private static final String CONTENTTYPE = "ContentType";

	//-----------------------------------------------------------------
	// Action methods
	//-----------------------------------------------------------------
	
	protected UrlHelper getRedirectUrl(){
        // Returns null instead of the "url" request attribute that the superclass reads, because
        // the body of this response is the download itself.
        return null;
    }
	
	/**
	 * @return File name of the download, "fpm_download" if not given as parameter
	 */
	protected String getFileName(HttpServletRequest _request, Session _session,
								 LoggedUser _user, Map<String, Object> _parameters) throws FPMException {
		String reply=null;
		// The value is cast to String, so the "FileName" entry must hold a String or be absent.
		reply = (String) _parameters.get(FILENAME);
		if(reply==null) reply = "fpm_download";
		return reply;
	}

	
	/**
	 * @return Content type of the download, "zip" if not given as parameter
	 */
	protected String getContentType(HttpServletRequest _request, Session _session,
					 				LoggedUser _user, Map<String, Object> _parameters) throws FPMException {
		String reply=null;
		reply = (String) _parameters.get(CONTENTTYPE);
		if(reply==null) reply = "zip";
		return reply;
	}	

	public void performAction(HttpServletRequest _request, Session _session,
											  LoggedUser _user, Map<String, Object> _parameters) throws FPMException{
		OutputStream out=null;
		HttpServletResponse response=null;
		String fileName=null;
		String contentType=null;

		try{
			fileName = getFileName(_request, _session, _user, _parameters);
			contentType = getContentType(_request, _session, _user, _parameters);
			// Only HTTP token characters are accepted. For example, "zip" and "vnd.ms-excel" pass,
			// but "x/y" and "a b" are rejected before any header is written.
			if(contentType.isEmpty() || !contentType.matches("[!#$%&'*+\\-.^_`{|}~0-9A-Za-z]+")){
				throw new IllegalArgumentException("Invalid content type [" + contentType + "]");
			}
			response = getResponse();
			response.setContentType("application/"+contentType);
			// For the defaults the header reads inline; filename="fpm_download.zip".
			response.setHeader("Content-Disposition", "inline; filename=\"" +
									quoteHeaderValue(fileName + "." + contentType) + "\"");
			out = response.getOutputStream();
			// The body is whatever streamZip writes, whatever the declared content type says.
			streamZip(_request, _session, out, fileName, contentType, _user, _parameters);
			out.flush();
			out.close();
		}catch(FPMException e){
			throw e;
		}catch(Exception e){
			logger.error(e.getMessage(), e);
			throw new FPMException(e);
		}
	}

	/**
	 * Escapes a value for use inside a quoted header parameter.
	 */
	private static String quoteHeaderValue(String _value){
		StringBuilder builder = new StringBuilder(_value.length());
		for(char c : _value.toCharArray()){
			// Control characters and DEL are dropped, so a CR or LF in a name cannot end the
			// header line. Quotes and backslashes get a backslash, so a"b becomes a\"b.
			if(c < 0x20 || c == 0x7f) continue;
			if(c == '"' || c == '\\') builder.append('\\');
			builder.append(c);
		}
		return builder.toString();
	}

	protected String getTemplate(String _templateResource) throws FPMException{
		String reply=null;
		StringBuffer buffer=null;
		BufferedReader templateReader=null;
		InputStream istream=null;
		String line=null;
		
		try{
			buffer = new StringBuffer();
			// A missing resource yields a null stream, which makes the reader constructor throw;
			// the catch below turns that into TEMPLATE_LOADING_ERROR.
			istream = this.getClass().getClassLoader()
								  .getResourceAsStream(_templateResource);
			templateReader = new BufferedReader(new InputStreamReader(istream));
			while ((line = templateReader.readLine()) != null){
				buffer.append(line);
				// Every line, including the last, ends in '\n', whatever line separator the
				// resource used.
				buffer.append('\n');
			}
			reply = buffer.toString();
		}catch(Exception e){
			throw new FPMException(BasicWarningDict.TEMPLATE_LOADING_ERROR, e);
		}finally{
			// Closing the underlying stream also releases the reader that wraps it.
			if(istream!=null){
				try{
					istream.close();
				}catch(Exception e){
					logger.warn(e.getMessage(), e);
				}
			}
		}
		
		return reply;
	}
	
	protected void streamZip(HttpServletRequest _request, Session _session,
										OutputStream _outputStream, String _fileName, String _contentType,
										LoggedUser _user, Map<String, Object> _parameters) throws IOException, UnsupportedEncodingException, FPMException{
		ZipOutputStream zipStream=null;
		List<String> filePaths=null;
		String fileContent=null;
		String zippedFileName=null;
		Map<String, String> files=null;
		
		files = downloadFiles(_request, _session, _user, _parameters);
		// With no files, nothing is written and the response body stays empty.
		if(!files.isEmpty()){
			zipStream = ZipUtils.openZipStream(_outputStream);
			logger.debug("Zipping to file "+_fileName+".zip");
			filePaths = new ArrayList<String>();
			filePaths.addAll(files.keySet());
			// Sorting the names puts zip entries in alphabetical order, independent of the map's
			// iteration order.
			Collections.sort(filePaths);
			for (Iterator<String> it=filePaths.iterator();it.hasNext();) {
				zippedFileName = it.next();
				fileContent = files.get(zippedFileName);
				logger.debug("Zipping file [" + zippedFileName + "]");
				// The content is encoded as ISO-8859-1, so characters outside Latin-1 are replaced
				// rather than preserved.
				ZipUtils.inputStreamEntry(zipStream,zippedFileName,
										  new ByteArrayInputStream(fileContent.getBytes("ISO-8859-1")));
			}
			ZipUtils.closeZipStream(zipStream);
		}		
	}
	
	protected Map<String, String> downloadFiles(HttpServletRequest _request, Session _session,
												LoggedUser _user, Map<String, Object> _parameters) throws FPMException{
		// With this default there are no files, so subclasses must override it to produce any zip
		// content.
		return new HashMap<String, String>();
	}
}
