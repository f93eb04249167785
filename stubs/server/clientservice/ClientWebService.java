// Stand-in for the ClientWebService SOAP server (www.webhost.example/Service/ClientWebService.asmx),
// which can't be reached here: Login, PostAndroidId and ForgotPassword over the clients in stubs/clients.csv.
// Start from the project folder: java stubs/server/clientservice/ClientWebService.java [port]
// The app reaches it through the JVM's proxy properties http.proxyHost=127.0.0.1, http.proxyPort=port.
package clientservice;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class ClientWebService {

	private static final String ENV = "http://schemas.xmlsoap.org/soap/envelope/";

	public static void main(String[] args) throws IOException {
		HttpServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
		System.out.println("ClientWebService stand-in on 127.0.0.1:" + server.getAddress().getPort());
	}

	public static HttpServer start(int port) throws IOException {
		List<String> clients = Files.readAllLines(Paths.get("stubs/clients.csv"));
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/Service/ClientWebService.asmx", exchange -> {
			String body;
			int code = 200;
			try {
				DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
				factory.setNamespaceAware(true);
				// the Body's first element is the call, the ones below it its parameters
				NodeList nodes = ((Element) factory.newDocumentBuilder().parse(exchange.getRequestBody())
						.getElementsByTagNameNS(ENV, "Body").item(0)).getElementsByTagName("*");
				Map<String, String> in = new LinkedHashMap<String, String>();
				for (int i = 1; i < nodes.getLength(); i++) {
					in.put(nodes.item(i).getLocalName(), nodes.item(i).getTextContent());
				}
				String method = nodes.item(0).getLocalName();
				body = "<" + method + "Response xmlns=\"" + nodes.item(0).getNamespaceURI() + "\"><" + method
						+ "Result>" + escape(answer(clients, method, in)) + "</" + method + "Result></" + method + "Response>";
			} catch (Exception e) {
				code = 500;
				body = "<soap:Fault><faultcode>soap:Client</faultcode><faultstring>" + escape(e.toString())
						+ "</faultstring></soap:Fault>";
			}
			byte[] bytes = ("<soap:Envelope xmlns:soap=\"" + ENV + "\"><soap:Body>" + body
					+ "</soap:Body></soap:Envelope>").getBytes(StandardCharsets.UTF_8);
			exchange.getResponseHeaders().set("Content-Type", "text/xml; charset=utf-8");
			exchange.sendResponseHeaders(code, bytes.length);
			exchange.getResponseBody().write(bytes);
			exchange.close();
		});
		server.start();
		return server;
	}

	// clients: user id, password, ClientID, ClientName, Type, e-mail
	static String answer(List<String> clients, String method, Map<String, String> in) {
		for (String line : clients) {
			String[] c = line.split(",");
			if (method.equals("Login") && c[0].equals(in.get("username")) && c[1].equals(in.get("password"))) {
				return "[{\"ClientID\":\"" + c[2] + "\",\"ClientName\":\"" + c[3] + "\",\"Type\":\"" + c[4] + "\"}]";
			}
			if (method.equals("ForgotPassword") && c[0].equals(in.get("UserID"))) {
				// The password mail is only printed to standard output, not sent, though the reply
				// says it was sent.
				System.out.println("Mail to " + c[5] + ": your password is " + c[1]);
				return "Your password has been sent to your e-mail";
			}
		}
		switch (method) {
			case "Login":
				return "[]";
			case "ForgotPassword":
				return "";
			case "PostAndroidId":
				// The device registration is only printed; nothing is stored, so later calls
				// cannot see it.
				System.out.println("PostAndroidId " + in);
				return "Device registered";
			default:
				throw new IllegalArgumentException("No such method: " + method);
		}
	}

	private static String escape(String text) {
		return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
	}
}
