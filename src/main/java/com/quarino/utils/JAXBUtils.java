package com.quarino.utils;

import com.quarino.exception.FPMException;
import com.quarino.exception.dict.BasicErrorDict;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Reader;
import java.io.Writer;
import java.util.Arrays;

import javax.xml.bind.JAXBContext;
import javax.xml.bind.JAXBException;
import javax.xml.bind.Marshaller;
import javax.xml.bind.Unmarshaller;
import javax.xml.stream.XMLInputFactory;
import javax.xml.stream.XMLStreamException;

/**
 * <p>
 * Generic JAXB Utilities class
 * </p>
 * 
 */
public final class JAXBUtils {
  /**
   * Get a JAXBContext for all the classes passed as arguments
   */
  public static final JAXBContext getJAXBContext(Class... _classes) throws FPMException {
    JAXBContext reply = null;

    try {
      // The context covers exactly these classes. Building one is costly and a context is
      // thread-safe, so callers can keep the result and reuse it.
      reply = JAXBContext.newInstance(_classes);
    } catch (JAXBException e) {
      // The class list goes into the error text so that the failing combination is visible.
      throw new FPMException(BasicErrorDict.JAXBCONTEXTERROR, new Object[]{Arrays.toString(_classes)}, e);
    }

    return reply;
  }

  /**
   * Factory for XML readers that neither process DTDs nor resolve external entities
   */
  private static XMLInputFactory getSecureInputFactory() {
    XMLInputFactory factory = XMLInputFactory.newInstance();

    // With these two properties the reader neither processes DTDs nor resolves external entities.
    // Every unmarshall overload builds its reader here.
    factory.setProperty(XMLInputFactory.SUPPORT_DTD, false);
    factory.setProperty(XMLInputFactory.IS_SUPPORTING_EXTERNAL_ENTITIES, false);

    return factory;
  }

  /**
   * Unmarshall JAXB, generic for JAXB elements.
   *
   * @param <T>         Base class requested (for XML definitions with subtypes)
   * @param _context    JaxbContext
   * @param _baseClass  Base class
   * @param _file       File with the data to demarshall
   * @return Demarshalled XML data
   * @throws FPMException Exception in case of errors
   */
  @SuppressWarnings("unchecked")
  public static final <T> T unmarshall(JAXBContext _context, Class<T> _baseClass, File _file) throws FPMException {
    T reply = null;
    FileInputStream inputStream = null;

    try {
      // Check file
      if (_file == null) throw new FPMException(BasicErrorDict.FILENULL);
      // Existence is checked before readability because canRead is also false for a missing file.
      // This order keeps the more specific FILENOTEXIST error.
      if (!_file.exists()) throw new FPMException(BasicErrorDict.FILENOTEXIST, new Object[]{_file.getAbsolutePath()});
      if (!_file.canRead()) throw  new FPMException(BasicErrorDict.FILECANTREAD, new Object[]{_file.getAbsolutePath()});
      // A readable directory passes the checks above and is rejected here.
      if (!_file.isFile()) throw new FPMException(BasicErrorDict.FILENOTFILE, new Object[]{_file.getAbsolutePath()});

      inputStream = new FileInputStream(_file);

      reply = unmarshall(_context, _baseClass, inputStream);
    } catch (FileNotFoundException e) {
      // This can still happen if the file disappears or loses permissions after the checks.
      throw new FPMException(e);
    } finally {
      // This overload opened the stream, so it closes it. The stream overload never closes what
      // its caller passes in.
      if (inputStream != null) {
        try {
          inputStream.close();
        } catch (IOException e) {
          // The data has already been read
        }
      }
    }

    return reply;
  }

  /**
   * Unmarshall JAXB, generic for JAXB elements.
   *
   * @param <T>         Base class requested (for XML definitions with subtypes)
   * @param _context    JaxbContext
   * @param _baseClass  Base class
   * @param _stream     InputStream with the data
   * @return Demarshalled XML data
   * @throws FPMException Exception in case of errors
   */
  @SuppressWarnings("unchecked")
  public static final <T> T unmarshall(JAXBContext _context, Class<T> _baseClass, InputStream _stream) throws FPMException {
    T reply = null;
    Unmarshaller unmarshaller = null;
    Object objectResult = null;

    try {
      if (_context == null) throw new FPMException(BasicErrorDict.JAXBCONTEXTNULL);
      if (_baseClass == null) throw new FPMException(BasicErrorDict.JAXBBASECLASSNULL);
      if (_stream == null) throw new FPMException(BasicErrorDict.JAXBSTREAMNULL);

      // Unmarshall from stream
      unmarshaller = _context.createUnmarshaller();
      // A new Unmarshaller is made per call because Unmarshaller instances are not thread-safe.
      objectResult = unmarshaller.unmarshal(getSecureInputFactory().createXMLStreamReader(_stream));
      // The result is never compared with _baseClass, so a type mismatch surfaces as a
      // ClassCastException where the caller assigns it. A root element mapped through an element
      // declaration comes back as a JAXBElement wrapping the value.
      reply = (T)objectResult;
    } catch (JAXBException | XMLStreamException e) {
      // Malformed XML and binding failures are both reported under the requested class name.
      throw new FPMException(BasicErrorDict.JAXBUNMARSHALLERROR, new Object[]{_baseClass.getName()}, e);
    }

    return reply;
  }

  /**
   * Unmarshall JAXB, generic for JAXB elements.
   *
   * @param <T>         Base class requested (for XML definitions with subtypes)
   * @param _context    JaxbContext
   * @param _baseClass  Base class
   * @param _reader     Reader with the XML data
   * @return Demarshalled XML data
   * @throws FPMException Exception in case of errors
   */
  @SuppressWarnings("unchecked")
  public static final <T> T unmarshall(JAXBContext _context, Class<T> _baseClass, Reader _reader) throws FPMException {
    T reply = null;
    Unmarshaller unmarshaller = null;
    Object objectResult = null;

    try {
      if (_context == null) throw new FPMException(BasicErrorDict.JAXBCONTEXTNULL);
      if (_baseClass == null) throw new FPMException(BasicErrorDict.JAXBBASECLASSNULL);
      if (_reader == null) throw new FPMException(BasicErrorDict.JAXBSTREAMNULL);

      // Unmarshall from reader
      unmarshaller = _context.createUnmarshaller();
      // The reader is built the same way as in the stream overload, and _reader stays open for its
      // owner.
      objectResult = unmarshaller.unmarshal(getSecureInputFactory().createXMLStreamReader(_reader));
      reply = (T)objectResult;
    } catch (JAXBException | XMLStreamException e) {
      throw new FPMException(BasicErrorDict.JAXBUNMARSHALLERROR, new Object[]{_baseClass.getName()}, e);
    }

    return reply;
  }

  /**
   * Unmarshall JAXB, generic for JAXB elements.
   *
   * @param <T>         Base class requested (for XML definitions with subtypes)
   * @param _context    JaxbContext
   * @param _baseClass  Base class
   * @param _bytes     The XML data
   * @return Demarshalled XML data
   * @throws FPMException Exception in case of errors
   */
  public static final <T> T unmarshall(JAXBContext _context, Class<T> _baseClass, byte[] _bytes) throws FPMException {
    T reply = null;
    ByteArrayInputStream inputStream;

    try {
      inputStream = new ByteArrayInputStream(_bytes);
      reply = unmarshall(_context, _baseClass, inputStream);
      // Closing a ByteArrayInputStream has no effect. The IOException catch exists only because
      // close declares it.
      inputStream.close();
    } catch (IOException e) {
      throw new FPMException(BasicErrorDict.JAXBUNMARSHALLERROR, new Object[]{_baseClass.getName()}, e);
    }

    return reply;
  }

  /**
   * Marshall JAXB, generic for JAXB elements.
   *
   * @param _context    JaxbContext
   * @param _file       File for storing the Data
   * @param _object     JAXB mapped featured object for marshalling
   * @throws FPMException Exception in case of errors
   */
  public static final void marshall(JAXBContext _context, Object _object, File _file) throws FPMException {
    FileOutputStream outputStream = null;

    try {
      // Check file
      if (_file == null) throw new FPMException(BasicErrorDict.FILENULL);
      // An existing file is never overwritten; the call fails instead.
      if (_file.exists()) throw new FPMException(BasicErrorDict.FILEALREADYEXIST, new Object[]{_file.getAbsolutePath()});

      _file.createNewFile();

      // These checks run after creation because canWrite is false for a file that does not exist
      // yet.
      if (!_file.canWrite()) throw  new FPMException(BasicErrorDict.FILECANTWRITE, new Object[]{_file.getAbsolutePath()});
      if (!_file.isFile()) throw new FPMException(BasicErrorDict.FILENOTFILE, new Object[]{_file.getAbsolutePath()});

      outputStream = new FileOutputStream(_file);

      // If marshalling fails from here on, the newly created file remains on disk, possibly empty.
      marshall(_context, _object, outputStream);
    } catch (IOException e) {
      throw new FPMException(e);
    } finally {
      if (outputStream != null) {
        try {
          outputStream.close();
        } catch (IOException e) {
          // The data has already been written
        }
      }
    }
  }

  /**
   * Marshall JAXB, generic for JAXB elements.
   *
   * @param _context    JaxbContext
   * @param _stream     Output stream for storing the Data
   * @param _object     JAXB mapped featured object for marshalling
   * @throws FPMException Exception in case of errors
   */
  public static final void marshall(JAXBContext _context, Object _object, OutputStream _stream) throws FPMException {
    Marshaller marshaller = null;

    try {
      if (_context == null) throw new FPMException(BasicErrorDict.JAXBCONTEXTNULL);
      if (_object == null) throw new FPMException(BasicErrorDict.JAXBOBJECTNULL);
      if (_stream == null) throw new FPMException(BasicErrorDict.JAXBSTREAMNULL);

      // A new Marshaller is made per call because Marshaller instances are not thread-safe.
      marshaller = _context.createMarshaller();
      marshaller.marshal(_object, _stream);
    } catch (JAXBException e) {
      // The object itself is the message argument, so the error text shows its toString.
      throw new FPMException(BasicErrorDict.JAXBMARSHALLERROR, new Object[]{_object}, e);
    }
  }

  /**
   * Marshall JAXB, generic for JAXB elements.
   *
   * @param _context    JaxbContext
   * @param _writer     Writer for storing the Data
   * @param _object     JAXB mapped featured object for marshalling
   * @throws FPMException Exception in case of errors
   */
  public static final void marshall(JAXBContext _context, Object _object, Writer _writer) throws FPMException {
    Marshaller marshaller = null;

    try {
      if (_context == null) throw new FPMException(BasicErrorDict.JAXBCONTEXTNULL);
      if (_object == null) throw new FPMException(BasicErrorDict.JAXBOBJECTNULL);
      if (_writer == null) throw new FPMException(BasicErrorDict.JAXBSTREAMNULL);

      marshaller = _context.createMarshaller();
      marshaller.marshal(_object, _writer);
    } catch (JAXBException e) {
      throw new FPMException(BasicErrorDict.JAXBMARSHALLERROR, new Object[]{_object}, e);
    }
  }

  /**
   * Marshall JAXB, generic for JAXB elements.
   *
   * @param _context    JaxbContext
   * @param _object     JAXB mapped featured object for marshalling
   * @return Marshalled XML data
   * @throws FPMException Exception in case of errors
   */
  public static final byte[] marshall(JAXBContext _context, Object _object) throws FPMException {
    byte[] reply = null;
    ByteArrayOutputStream outputStream;

    try {
      // 1024 is only the initial capacity and the buffer grows as needed. The bytes use the
      // Marshaller's default encoding, UTF-8.
      outputStream = new ByteArrayOutputStream(1024);
      marshall(_context, _object, outputStream);
      reply = outputStream.toByteArray();
      outputStream.close();
    } catch (IOException e) {
      throw new FPMException(BasicErrorDict.JAXBMARSHALLERROR, new Object[]{_object}, e);
    }

    return reply;
  }
}
