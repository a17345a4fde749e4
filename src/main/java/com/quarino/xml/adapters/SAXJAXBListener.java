package com.quarino.xml.adapters;

import com.quarino.exception.FPMException;
import com.quarino.xml.SAXJAXBFinishParse;

/**
 * This interface models a listener for a JAXB element parsed from a SAX core.
 * Concrete classes implement it to customize the behaviour of an object
 * in the event of a SAX event.
 * 
 * @param <T> Concrete class modeled by the parsed JAXB object
 */
public interface SAXJAXBListener<T> {
	/**
	 * Called with the namespace, class and instance of each parsed object; may throw
	 * SAXJAXBFinishParse as well as FPMException.
	 */
	public abstract void action(String _ns, Class<T> _clazz, T _object) throws FPMException, SAXJAXBFinishParse;
}
