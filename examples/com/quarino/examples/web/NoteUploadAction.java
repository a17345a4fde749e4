package com.quarino.examples.web;

import com.lynxit.utils.UrlHelper;
import com.quarino.xweb.actions.UploadBasicAction;

import java.io.File;

/** Takes the file sent as "file" into WEB-INF/uploads and names it on the page it goes to. */
public class NoteUploadAction extends UploadBasicAction {

	protected String[] getParametersToUpload() {
		return new String[] { "file" };
	}

	protected String getTemporalDirectory() {
		File directory = new File(getServletContext().getRealPath("/WEB-INF/uploads"));
		directory.mkdirs();
		return directory.getPath();
	}

	protected UrlHelper getReturnedParams(UrlHelper _url, File[] _uploadedFiles) {
		if (_uploadedFiles[0] != null) {
			_url.appendParam("file", _uploadedFiles[0].getName());
		}
		return _url;
	}
}
