package com.quarino.monitor.io;

import com.quarino.monitor.ProcessMonitorAdapter;

import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Permite monitorizar una operacion lectura de un inputstream.
 */
public class MonitorizedInputStream extends FilterInputStream {

	/**
	 * With a null monitor the stream only passes bytes through.
	 */
	private ProcessMonitorAdapter monitor = null;
	
	/**
	 * Constructor protegido.
	 * @param in
	 * 		InputStream a monitorizar.
	 */
	protected MonitorizedInputStream(InputStream in) {
		super(in);
	}
	
	/**
	 * Constructor publico.
	 * @param _inputStream
	 * 		InputStream a monitorizar.
	 * @param _monitor
	 * 		Monitor en donde volcar el progreso del proceso.
	 */
	public MonitorizedInputStream(InputStream _inputStream, ProcessMonitorAdapter _monitor) {
		this(_inputStream);
		
		monitor = _monitor;
	}

	/* (non-Javadoc)
	 * @see java.io.FilterInputStream#read()
	 */
	@Override
	public int read() throws IOException {
		
		// Counts one unit before delegating, so a call that hits end of stream or throws still
		// counts. Array reads are counted below.
		if (monitor != null) {
			monitor.incrementProgress(1L);
		}
		
		return super.read();
	}

	@Override
	public int read(byte[] b, int off, int len) throws IOException {
		int readed = super.read(b, off, len);
		if (monitor != null && readed > 0) {
			monitor.incrementProgress(readed);
		}
		return readed;
	}
}
