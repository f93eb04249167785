// Stand-in for ksoap2 (no registry serves it): posts a SOAP 1.1 envelope over HTTP.
package org.ksoap2.transport;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.ksoap2.serialization.SoapSerializationEnvelope;

public class HttpTransportSE {

	private final String url;

	public HttpTransportSE(String url) {
		this.url = url;
	}

	public void call(String soapAction, SoapSerializationEnvelope envelope) throws IOException {
		HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
		connection.setDoOutput(true);
		connection.setRequestProperty("Content-Type", "text/xml; charset=utf-8");
		connection.setRequestProperty("SOAPAction", "\"" + soapAction + "\"");
		try (OutputStream out = connection.getOutputStream()) {
			out.write(envelope.write());
		}
		int code = connection.getResponseCode();
		if (code >= 400) {
			// A SOAP fault in the error body reaches the caller as a plain IOException here, not
			// as ksoap2's SoapFault.
			envelope.parse(connection.getErrorStream()); // a SOAP fault throws here
			throw new IOException("HTTP " + code + " " + connection.getResponseMessage());
		}
		try (InputStream in = connection.getInputStream()) {
			envelope.parse(in);
		}
	}
}
