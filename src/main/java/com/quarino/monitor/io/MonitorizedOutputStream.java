package com.quarino.monitor.io;

import com.lowagie.text.pdf.codec.Base64;
import com.quarino.monitor.ProcessMonitorAdapter;

import java.io.FilterOutputStream;
import java.io.IOException;

public class MonitorizedOutputStream extends FilterOutputStream {

	private ProcessMonitorAdapter monitor = null;
	
	/**
	 * Constructor protegido.
	 * @param _outputStream
	 * 		OutputStream a monitorizar.
	 */
	protected MonitorizedOutputStream(Base64.OutputStream _outputStream) {
		super(_outputStream);
	}

	/**
	 * Constructor publico.
	 * @param _outputStream
	 * 		OutputStream a monitorizar.
	 * @param _monitor
	 * 		Monitor en donde volcar el progreso del proceso.
	 */
	public MonitorizedOutputStream(Base64.OutputStream _outputStream, ProcessMonitorAdapter _monitor) {
		this(_outputStream);
		
		monitor = _monitor;
	}
	
	/* (non-Javadoc)
	 * @see java.io.FilterOutputStream#write(int)
	 */
	@Override
	public void write(int b) throws IOException {
		
		// Counted before writing, so a failed write still counts. FilterOutputStream's array
		// writes go through write(int), so every byte is counted.
		if (monitor != null) {
			monitor.incrementProgress(1L);
		}
		
		out.write(b);
	}
}
