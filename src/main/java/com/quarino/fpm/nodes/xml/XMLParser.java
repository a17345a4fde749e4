/*
 * Parses an XML input stream into an object of the node's output type with the JAXB context from a
 * configured resource, and passes the result on as the node's single output.
 */
package com.quarino.fpm.nodes.xml;

import com.lynxit.fpm.admin.config.NodeBeautifier;
import com.lynxit.fpm.admin.config.annotations.ConfigParam;
import com.lynxit.fpm.nodes.support.SingleExitInternalNodeSupport;
import com.lynxit.fpm.resources.Resource;

import java.io.InputStream;

import javax.xml.bind.JAXBContext;
import javax.xml.bind.JAXBElement;
import javax.xml.bind.Unmarshaller;

@NodeBeautifier(description="JAXBXMLParser", category="XML")
public class XMLParser<BASE_TYPE> extends SingleExitInternalNodeSupport<InputStream, BASE_TYPE> {
	
	
	private Resource<JAXBContext> resource_ = null; 
	
	@Override
	protected BASE_TYPE perform(InputStream message) throws Exception {
		// resource_ is required configuration and must be set before perform runs.
		JAXBContext jc = resource_.getCurrentInstance();
        // A new unmarshaller is created on every call, so no unmarshaller state is shared between
        // messages.
        Unmarshaller u = jc.createUnmarshaller();
        Object objectResult = u.unmarshal(message);
        // A root element bound only as a JAXBElement is unwrapped, so the caller gets the bound
        // value.
        if (objectResult instanceof JAXBElement) {
        	objectResult = ((JAXBElement)objectResult).getValue(); 
        }
        
        // The cast is unchecked, so a wrong type shows up later as a ClassCastException where the
        // value is used.
        return (BASE_TYPE)objectResult;
	}

	@ConfigParam(description="xml resource", required=true)
	public Resource<JAXBContext> getResource() {
		return resource_;
	}
	public void setResource(Resource<JAXBContext> resource) {
		this.resource_ = resource;
	}

}
