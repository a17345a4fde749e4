/*
 * Base for file-upload actions. perform checks that the subclass's temporary directory lies under
 * the webapp's real path and creates it if needed. It then stores the requested multipart files
 * there and lets getReturnedParams build the success URL. Any exception sends the user to the
 * error page with errMsg, and both outcomes carry a success flag.
 */
package com.quarino.xweb.actions;

import com.lynxit.utils.UrlHelper;
import com.lynxit.utils.XMLConfigurator;
import com.lynxit.xweb.actions.Action;
import com.lynxit.xweb.upload.MultipartRequest;
import com.quarino.utils.FileUtils;

import java.io.File;
import java.io.IOException;
import java.text.MessageFormat;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.log4j.Logger;
import org.w3c.dom.Element;

public abstract class UploadBasicAction extends Action {
    private static final Logger logger_ = Logger.getLogger(UploadBasicAction.class.getName());
    // Largest multipart body taken, in bytes; a larger one goes to the error page.
    public static final String DEFAULT_MAX_POST_SIZE = "10485760";
    public static final String MAX_POST_SIZE = "maxpostsize";
	/**
	 * Both pages come from the "page" and "errpage" params read in init.
	 */
	private String redirectPage = "";
	private String errorPage = "";
	private int maxPostSize = 0;

	public void init(Element e) {
		setActionName(XMLConfigurator.getParam(e, "name"));
		redirectPage = XMLConfigurator.getParam(e, "page");
		errorPage = XMLConfigurator.getParam(e, "errpage");
		// A non-numeric maxpostsize makes parseInt throw, failing init.
		maxPostSize = Integer.parseInt(XMLConfigurator.getParam(e, MAX_POST_SIZE, DEFAULT_MAX_POST_SIZE));
	}

	public void perform(HttpServletRequest request, HttpServletResponse response)
			throws IOException, ServletException {
		UrlHelper urlhelper = null;
        File temporalDirectory = null;
        String temporalPath = null;
        String webappPath = null;
        File[] uploadedFiles = null;

        try {
            temporalPath = this.getTemporalDirectory();
            webappPath = request.getSession().getServletContext().getRealPath("/");

            // A plain string prefix test on the two paths; a failure is caught below and turns
            // into an error redirect.
            if (!temporalPath.startsWith(webappPath)) {
                throw new ServletException(MessageFormat.format("Temporal directory {0} not in webapp path {1}",
                                                                temporalPath,
                                                                request.getSession().getServletContext().getRealPath("/")));
            }

            //Create, if needed, the temporal directory
            temporalDirectory = new File(temporalPath);
            temporalDirectory = FileUtils.createTemporalDirectory(temporalDirectory);

            //Upload the files
            uploadedFiles = this.uploadFiles(request, temporalDirectory, this.getParametersToUpload());

            // Now calls hook and go to page
            urlhelper = getReturnedParams(new UrlHelper(redirectPage), uploadedFiles);
            // Appended to whatever UrlHelper the hook returns, so subclasses cannot drop it.
            urlhelper.appendParam("success", Boolean.TRUE.toString());
        } catch(Exception e) {
            logger_.error("", e);
            urlhelper = new UrlHelper(errorPage);
            // The exception message is passed on as errMsg next to success=false.
            urlhelper.appendParam("errMsg", e.getMessage());
            urlhelper.appendParam("success", Boolean.FALSE.toString());
        }

        // Reached on both outcomes, so every request ends in a redirect.
        super.redirect(urlhelper.getUrl(), request, response);
	}

    public File[] uploadFiles(HttpServletRequest request, File _temporalDirectory, String[] _parametersToUpload)
        throws IOException, ServletException {
        File[] reply = null;
        File fileUploaded = null;
        MultipartRequest upload_request = null;

        // One slot per requested name: reply[i] matches _parametersToUpload[i], and it stays null
        // when that parameter has no file.
        reply = new File[_parametersToUpload.length];

        // The multipart body is read with maxPostSize as its limit and saved into the temporary
        // directory.
        upload_request = new MultipartRequest(request,
                                              _temporalDirectory.getPath(),
                                              maxPostSize);

        for (int index = 0; index < _parametersToUpload.length; index++) {
            fileUploaded = upload_request.getFile(_parametersToUpload[index]);

            if (fileUploaded != null) {
                reply[index] = fileUploaded;
                logger_.debug("File " + fileUploaded.getName() +
                                "(" + _parametersToUpload[index] + ")" +
                                " it's stored at " +
                                fileUploaded.getAbsolutePath());
            } else {
                reply[index] = null;
                logger_.debug("No file associated to parameter: " + _parametersToUpload[index]);
            }
        }

        return reply;
	}

    protected abstract String[] getParametersToUpload() throws Exception;
    protected abstract String getTemporalDirectory() throws Exception;
    protected abstract UrlHelper getReturnedParams(UrlHelper urlhelper, File[] uploadedFiles)
        throws Exception;
}
