/*
 * Stand-in for the web framework's multipart request (com.lynxit.xweb), which no registry serves. It
 * parses a multipart/form-data request with commons-fileupload and saves each uploaded file under its
 * own name in the directory given.
 */
package com.lynxit.xweb.upload;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

import org.apache.commons.fileupload.FileItem;
import org.apache.commons.fileupload.disk.DiskFileItemFactory;
import org.apache.commons.fileupload.servlet.ServletFileUpload;
import org.apache.commons.io.FilenameUtils;

public class MultipartRequest {
	private final Map<String, File> files = new HashMap<String, File>();

	public MultipartRequest(HttpServletRequest _request, String _saveDir, int _maxPostSize) throws IOException {
		ServletFileUpload upload = new ServletFileUpload(new DiskFileItemFactory());
		upload.setSizeMax(_maxPostSize);
		try {
			for (FileItem item : upload.parseRequest(_request)) {
				String name = FilenameUtils.getName(item.getName());
				if (!item.isFormField() && name != null && name.length() > 0) {
					File file = new File(_saveDir, name);
					item.write(file);
					files.put(item.getFieldName(), file);
				}
			}
		} catch (IOException e) {
			throw e;
		} catch (Exception e) {
			throw new IOException(e);
		}
	}

	/** Null when no file came under that parameter. */
	public File getFile(String _param) {
		return files.get(_param);
	}
}
