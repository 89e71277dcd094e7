/*
 * Provides static helpers for a SOAP web service built on Apache Axis. A user set through setUser
 * is added as an auth header to every stub from prepareSOAPCall. The competition tree fetched once
 * by initCompetitionStructure is cached for findGameContext, which can find nothing until that has
 * run. serializeObject turns an Axis bean into a DOM element by serializing it to text and
 * reparsing it, and serializeArray groups such elements under one wrapper.
 */
package de.dortaria.netcasting;

import de.dortaria.beans.TConfiguration;
import de.dortaria.webservices.CCompetition;
import de.dortaria.webservices.CCompetitionStructure;
import de.dortaria.webservices.CGame;
import de.dortaria.webservices.CRound;
import de.dortaria.webservices.CSeason;
import de.dortaria.webservices.CUser;
import de.dortaria.webservices.TVGraphicsLocator;
import de.dortaria.webservices.TVGraphicsSoap;
import de.dortaria.webservices.TVGraphicsSoapStub;

import java.io.ByteArrayInputStream;
import java.io.StringWriter;
import java.lang.reflect.Method;
import java.rmi.RemoteException;

import javax.xml.namespace.QName;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.rpc.ServiceException;
import javax.xml.soap.SOAPException;

import org.apache.axis.MessageContext;
import org.apache.axis.description.TypeDesc;
import org.apache.axis.encoding.SerializationContext;
import org.apache.axis.encoding.ser.BeanSerializer;
import org.apache.axis.message.SOAPHeaderElement;
import org.apache.axis.server.AxisServer;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.xml.sax.helpers.AttributesImpl;

public class SOAPUtil {

	private static final String WS_NAMESPACE = "http://www.dortaria.com/";
	/**
	 * Shared by every call of prepareSOAPCall; set through setUser.
	 */
	private static CUser user = null;
	/**
	 * Filled once by initCompetitionStructure and read by findGameContext.
	 */
	private static CCompetitionStructure competitionStructure = null;

	public static CUser getUser() {
		return user;
	}

	public static void setUser(CUser user) {
		SOAPUtil.user = user;
	}

	/**
	 * The endpoint is read from tv_service_url on each call. The CAuthHeader with user id,
	 * username and password is attached only when a user is set. If adding a child fails, the
	 * exception is swallowed and the header is not attached, so the call goes out without it.
	 */
	public static TVGraphicsSoap prepareSOAPCall() throws ServiceException {
		TVGraphicsLocator locator = new TVGraphicsLocator();
		locator.setEndpointAddress("TVGraphicsSoap", TConfiguration.getInstance().getStr("tv_service_url"));
		TVGraphicsSoap service = locator.getTVGraphicsSoap();
		TVGraphicsSoapStub stub = (TVGraphicsSoapStub) service;

		SOAPHeaderElement soapHeaderElement = new SOAPHeaderElement(WS_NAMESPACE, "CAuthHeader");
		
		if (user != null) {
			try {
				soapHeaderElement.addChildElement("UserID").addTextNode(user.getId());
				soapHeaderElement.addChildElement("Username").addTextNode(user.getUsername());
				soapHeaderElement.addChildElement("Password").addTextNode(user.getPassword());
				stub.setHeader(soapHeaderElement);
			} catch (SOAPException e) {
			}
		}
		return service;
	}

	/**
	 * Fetches the competitions only on the first call; after that the cached structure is kept.
	 */
	public static void initCompetitionStructure() throws ServiceException, RemoteException {
		if (competitionStructure == null) {
			competitionStructure = SOAPUtil.prepareSOAPCall().getCompetitions("{00000000-0000-0000-0000-000000000000}");
		}
	}

	/**
	 * Returns competition, season and round at indexes 0 to 2 for the first round whose id equals
	 * the game's round id. All three are null if nothing matches or the structure was never
	 * loaded.
	 */
	public static Object[] findGameContext(CGame game) {
		Object[] output = new Object[3];
		output[0] = null;
		output[1] = null;
		output[2] = null;

		if (competitionStructure == null) {
			return output;
		}

		for (int i = 0; i < competitionStructure.getCompetitions().length; i++) {
			CCompetition competition = competitionStructure.getCompetitions()[i];
			for (int j = 0; j < competition.getSeasons().length; j++) {
				CSeason season = competition.getSeasons()[j];
				for (int k = 0; k < season.getRounds().length; k++) {
					CRound round = season.getRounds()[k];
					if (round.getId() == game.getRoundID()) {
						output[0] = competition;
						output[1] = season;
						output[2] = round;

						return output;
					}
				}
			}
		}

		return output;
	}

	/**
	 * Follows parent round ids within the season until it reaches a round marked isDts or a root
	 * round with parent id 0. It returns that round if it is marked isDts, else null. Example:
	 * round 5 has parent 3, and round 3 has parent 0 and isDts true, so the result is round 3.
	 */
	public static CRound getDTSParentRound(CSeason season, CRound round) {
		CRound output = null;

		if (season == null || round == null)
			return output;

		while (round.getParentRoundID() != 0) {
			if (round.isDts()) {
				output = round;
				break;
			}

			// There is no break here, so if several rounds share the parent id, the last one wins.
			for (int k = 0; k < season.getRounds().length; k++) {
				if (season.getRounds()[k].getId() == round.getParentRoundID()) {
					round = season.getRounds()[k];
				}
			}
		}

		if (round.isDts()) {
			output = round;
		}

		return output;
	}

	/**
	 * Calls the bean class's getTypeDesc by reflection; any failure, such as the method not
	 * existing, becomes an FEException.
	 */
	private static TypeDesc getObjectTypeDesc(Object o) throws FEException  {
		Class oClass = o.getClass();
		try {
			Method method = oClass.getMethod("getTypeDesc");
			return (TypeDesc) method.invoke(o);
		} catch (Exception e) {
			throw new FEException("Unable to get Axis TypeDesc for " + oClass.getName(), e);
		}
	}

	public static Element serializeObject(Object o) throws FEException {
		StringWriter writer = new StringWriter();

		TypeDesc typeDesc = getObjectTypeDesc(o);
		QName type = typeDesc.getXmlType();
		String typeLocal = type.getLocalPart();
		String typeUri = type.getNamespaceURI();
		QName typeUriLocal = new QName(typeUri, typeLocal);

		BeanSerializer serializer = new BeanSerializer(o.getClass(), typeUriLocal, typeDesc);
		AxisServer server = new AxisServer(); 
		MessageContext context = new MessageContext(server);
		// Setting sendXsiTypes to false leaves xsi:type attributes out of the output.
		context.setProperty("sendXsiTypes", "false");
		
		SerializationContext serializerContext = new SerializationContext(writer, context);
		// No XML declaration and no multi-refs are written, so nested objects appear inline and
		// the text parses as one document.
		serializerContext.setSendDecl(false);
		serializerContext.setDoMultiRefs(false);
		serializerContext.setPretty(false);

		String uri = WS_NAMESPACE;
		String prefix = "fe";
		// Binds the prefix fe to the service namespace for the serialized elements.
		serializerContext.registerPrefixForURI(prefix, uri);
		
		try {
			serializer.serialize(typeUriLocal, new AttributesImpl(), o, serializerContext);
		} catch (Exception e) {
			throw new FEException("Unable to serialize object " + o.getClass().getName(), e);
		}

		Document doc;
		// The text is parsed into a fresh Document, so callers must adopt or import the returned
		// element before inserting it elsewhere.
		try {
			doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new ByteArrayInputStream(writer.toString().getBytes("UTF-8")));
		} catch (Exception e) {
			throw new FEException("Unable to load serialized object", e);
		}

		return doc.getDocumentElement();
	}
	
	/**
	 * Creates an element named ArrayOf plus the type's simple name, such as ArrayOfCGame. It
	 * adopts each serialized item into doc as a child and returns the element without attaching it
	 * to doc.
	 */
	public static Element serializeArray(Document doc, Object[] array, Class<?> type) throws FEException {
		Element element = doc.createElement("ArrayOf" + type.getSimpleName());
		for (Object o : array) {
			element.appendChild(doc.adoptNode(serializeObject(o)));
		}
		return element;
	}
}
