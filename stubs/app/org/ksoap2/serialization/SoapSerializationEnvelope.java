// Stand-in for ksoap2 (no registry serves it): writes a SOAP 1.1 request and reads its answer.
package org.ksoap2.serialization;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class SoapSerializationEnvelope {

	private static final String ENV = "http://schemas.xmlsoap.org/soap/envelope/";

	public boolean dotNet;
	private SoapObject bodyOut;
	private SoapPrimitive response;

	// Only SOAP 1.1 (version 110) is written
	public SoapSerializationEnvelope(int version) {
	}

	public void setOutputSoapObject(SoapObject request) {
		bodyOut = request;
	}

	public Object getResponse() {
		return response;
	}

	public byte[] write() {
		// .NET services read the properties in the method's namespace
		String method = (dotNet ? "" : "n0:") + bodyOut.name;
		StringBuilder xml = new StringBuilder("<soap:Envelope xmlns:soap=\"")
				.append(ENV).append("\"><soap:Body><").append(method)
				.append(dotNet ? " xmlns=\"" : " xmlns:n0=\"").append(bodyOut.namespace).append("\">");
		for (PropertyInfo p : bodyOut.properties) {
			xml.append('<').append(p.name).append('>').append(escape(String.valueOf(p.value)))
					.append("</").append(p.name).append('>');
		}
		xml.append("</").append(method).append("></soap:Body></soap:Envelope>");
		return xml.toString().getBytes(StandardCharsets.UTF_8);
	}

	// The Body's first element is the answer and the next its result; a SOAP fault throws
	public void parse(InputStream in) throws IOException {
		NodeList nodes;
		try {
			DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
			factory.setNamespaceAware(true);
			nodes = ((Element) factory.newDocumentBuilder().parse(in)
					.getElementsByTagNameNS(ENV, "Body").item(0)).getElementsByTagName("*");
		} catch (Exception e) {
			throw new IOException("Not a SOAP answer", e);
		}
		Node answer = nodes.item(0);
		if (ENV.equals(answer.getNamespaceURI()) && "Fault".equals(answer.getLocalName())) {
			throw new IOException("SOAP fault: "
					+ ((Element) answer).getElementsByTagName("faultstring").item(0).getTextContent());
		}
		response = nodes.getLength() > 1 ? new SoapPrimitive(nodes.item(1).getTextContent()) : null;
	}

	private static String escape(String text) {
		return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
	}
}
