/*
 * Implements the RPC-style web service that PublishWsOnServer publishes: each method is an
 * independent SOAP operation with its own wire name, and no state is kept between calls besides
 * the shared logger. Most operations echo or lightly transform their input, such as greeting,
 * summing, squaring after a delay, or appending a fixed person to a list. The two shipment
 * operations build ShipmentInfoResponse objects from hard-coded addresses and value sets mixed
 * with parts of the request, filling the response's arrays directly through package access.
 */
package eu.belmetia.soapgui.test.endpoint;

import eu.belmetia.soapgui.test.Person;

import java.util.ArrayList;
import java.util.Date;

import javax.jws.WebMethod;
import javax.jws.WebParam;
import javax.jws.WebResult;
import javax.jws.WebService;
import javax.jws.soap.SOAPBinding;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@WebService(name = "BelmetiaTestWebServices")
@SOAPBinding(style = SOAPBinding.Style.RPC)
public class MyWebServices {
	private static Logger logger = LoggerFactory.getLogger(MyWebServices.class);

	/**
	 * Builds the greeting by concatenation, e.g. "World" gives "Hello and Salaam World!" and a
	 * null name gives "Hello and Salaam null!".
	 */
	@WebMethod(operationName = "Hello")
	public String Hello(String name) {
		return "Hello and Salaam " + name + "!";
	}

	@WebMethod(operationName = "SayHello")
	public String SayHello(String name) {
		return "Hello and Salaam!!!!";
	}

	/**
	 * Plain int addition, so sums past Integer.MAX_VALUE wrap around, e.g. 2147483647 + 1 gives
	 * -2147483648.
	 */
	@WebMethod(operationName = "add")
	public int Add(int a, int b) {
		logger.info("received for add :" + a + " + " + b);
		return a + b;
	}

	@WebMethod(operationName = "voidMethode")
	public void voidMethode() {
		logger.info("voidMethode");
	}

	/**
	 * Overloads the Java name Add, but the distinct operationName keeps the two SOAP operations
	 * apart; the date is logged and returned as received.
	 */
	@WebMethod(operationName = "dateReply")
	public Date Add(Date date) {
		logger.info("received date :" + date);
		return date;
	}

	@WebMethod(operationName = "hasso")
	public double hasso(double sayi) {
		// Waits three seconds before answering, then returns the square, e.g. 3.0 gives 9.0.
		try {
			Thread.sleep(3000);
			return (sayi * sayi);
		} catch (InterruptedException e) {
			e.printStackTrace();
			// Restores the interrupt flag cleared by the caught exception so callers further up
			// can still see the interruption.
			Thread.currentThread().interrupt();
		}
		// Reached only if the sleep is interrupted: the client gets an error instead of a value.
		throw new IllegalStateException("hasso interrupted for " + sayi);
	}

	/**
	 * Appends one fixed person to the received list and returns that same list, so the reply holds
	 * every given entry followed by the new one; a null list throws on add.
	 */
	@WebMethod(operationName = "inOutPersonList")
	public ArrayList<Person> inOutPersonList(@WebParam(name = "persons") ArrayList<Person> persons) {
		Person person = new Person();
		person.setName("Rido");
		person.setSalary(1.8f);
		persons.add(person);
		return persons;
	}

	@WebMethod(operationName = "inOutPersonArray")
	public Person[] inOutPersonArray(@WebParam(name = "persons") Person[] givenPersons) {
		logger.debug("Given persons.size :" + givenPersons.length);

		// Copies the fixed-length array into a list so one more person can be appended, keeping
		// the given order.
		ArrayList<Person> persons = new ArrayList<Person>();
		for (Person p : givenPersons) {
			logger.debug("person :" + p.getName());
			persons.add(p);
		}

		Person person = new Person();
		person.setName("Rido");
		person.setSalary(1.8f);
		persons.add(person);
		logger.debug("Returned persons.size :" + persons.size());
		// An array of exact size is filled directly by toArray, giving givenPersons.length + 1
		// entries.
		return persons.toArray(new Person[persons.size()]);
	}

	@WebMethod(operationName = "shipmentInfo")
	@WebResult(name = "returnVal")
	public ShipmentInfoResponse shipmentInfo(
			@WebParam(name = "shipmentInfoRequest") ShipmentInfoRequest req,
			@WebParam(name = "uniqueId") int iki,
			@WebParam(name = "address") Address address,
			@WebParam(name = "everyType") AllTypes alleTypen) {

		ShipmentInfoResponse shipmentInfoResponse = new ShipmentInfoResponse();
		// A null req throws here; the embedded address may be absent, so its city is logged only
		// when it is set.
		logger.debug("received req.adr :" + (req.getAddressEmbedded()));
		if (req.getAddressEmbedded() != null) {
			logger.debug("received req.adr.city :" + req.getAddressEmbedded().getCity());
		}
		// Slots 0, 2 and 3 are fixed addresses; slot 1 echoes the request's embedded address and
		// is null when the request has none.
		shipmentInfoResponse.adresses = new Address[4];
		shipmentInfoResponse.adresses[0] = new Address();
		shipmentInfoResponse.adresses[0].setCity("Hamburg");
		shipmentInfoResponse.adresses[0].setCountry("germany");
		shipmentInfoResponse.adresses[0].setHouseNumber("18");
		shipmentInfoResponse.adresses[0].setStreet("Musterweg");
		shipmentInfoResponse.adresses[0].setZipCode("22761");
		shipmentInfoResponse.adresses[1] = req.getAddressEmbedded();
		shipmentInfoResponse.adresses[2] = new Address();
		shipmentInfoResponse.adresses[2].setCity("Istanbu");
		shipmentInfoResponse.adresses[2].setCountry("Turkey");
		shipmentInfoResponse.adresses[2].setHouseNumber("17");
		shipmentInfoResponse.adresses[2].setStreet("Asagi mah");
		shipmentInfoResponse.adresses[2].setZipCode("4711");
		shipmentInfoResponse.adresses[3] = new Address();
		shipmentInfoResponse.adresses[3].setCity("Milano");
		shipmentInfoResponse.adresses[3].setCountry("Italia");
		shipmentInfoResponse.adresses[3].setHouseNumber("19");
		shipmentInfoResponse.adresses[3].setStreet("keine Ahnung");
		shipmentInfoResponse.adresses[3].setZipCode("221");

		// Six slots: 0 echoes the everyType argument, 1 carries the request's entryDateTo, 3 is
		// fixed, 4 and 5 come from the loop, and 2 stays null.
		shipmentInfoResponse.types = new AllTypes[6];
		shipmentInfoResponse.types[0] = alleTypen;
		shipmentInfoResponse.types[1] = new AllTypes();
		shipmentInfoResponse.types[1].setBooleanValue(true);
		shipmentInfoResponse.types[1].setDoubleValue(13f);
		shipmentInfoResponse.types[1].setFloatValue(6f);
		shipmentInfoResponse.types[1].setDateValue(req.getEntryDateTo());
		shipmentInfoResponse.types[3] = new AllTypes();
		shipmentInfoResponse.types[3].setBooleanValue(true);
		shipmentInfoResponse.types[3].setDoubleValue(113f);
		shipmentInfoResponse.types[3].setFloatValue(6f);
		// Values derive from the index: i = 4 gives byte 4, double 4.0 and float 24.0; i = 5 gives
		// byte 5, double 5.0 and float 30.0.
		for (int i = 4; i < 6; i++) {
			shipmentInfoResponse.types[i] = new AllTypes();
			shipmentInfoResponse.types[i].setBooleanValue(true);
			shipmentInfoResponse.types[i].setByteValue((byte) i);
			shipmentInfoResponse.types[i].setDoubleValue(1f * i);
			shipmentInfoResponse.types[i].setFloatValue(6f * i);
		}
		return shipmentInfoResponse;
	}

	@WebMethod(operationName = "shipmentSampleInfo")
	@WebResult(name = "returnVal")
	public ShipmentInfoResponse shipmentSample(@WebParam(name = "shipmentSampleRequest") ShipmentSampleRequest req,
			@WebParam(name = "address") Address address) {

		ShipmentInfoResponse shipmentInfoResponse = new ShipmentInfoResponse();

		// Three fixed addresses; slots are filled out of order, but all three are set before
		// returning.
		shipmentInfoResponse.adresses = new Address[3];
		shipmentInfoResponse.adresses[0] = new Address();
		shipmentInfoResponse.adresses[0].setCity("Hamburg");
		shipmentInfoResponse.adresses[0].setCountry("germany");
		shipmentInfoResponse.adresses[0].setHouseNumber("31");
		shipmentInfoResponse.adresses[0].setStreet("Beispielallee");
		shipmentInfoResponse.adresses[0].setZipCode("22767");

		shipmentInfoResponse.adresses[2] = new Address();
		shipmentInfoResponse.adresses[2].setCity("Bilecik");
		shipmentInfoResponse.adresses[2].setCountry("Turkey");
		shipmentInfoResponse.adresses[2].setHouseNumber("17");
		shipmentInfoResponse.adresses[2].setStreet("Ertugrul Gazi Sokak");
		shipmentInfoResponse.adresses[2].setZipCode("4711");

		shipmentInfoResponse.adresses[1] = new Address();
		shipmentInfoResponse.adresses[1].setCity("901 Palo Alto");
		shipmentInfoResponse.adresses[1].setCountry("USA");
		shipmentInfoResponse.adresses[1].setHouseNumber("19");
		shipmentInfoResponse.adresses[1].setStreet("San Antonio Road");
		shipmentInfoResponse.adresses[1].setZipCode("CA 94303");

		// Same layout as in shipmentInfo except that slot 0 is also left null; only entryDateTo is
		// taken from req, so a null request throws there.
		shipmentInfoResponse.types = new AllTypes[6];
		shipmentInfoResponse.types[1] = new AllTypes();
		shipmentInfoResponse.types[1].setBooleanValue(true);
		shipmentInfoResponse.types[1].setDoubleValue(13f);
		shipmentInfoResponse.types[1].setFloatValue(6f);
		shipmentInfoResponse.types[1].setDateValue(req.getEntryDateTo());
		shipmentInfoResponse.types[3] = new AllTypes();
		shipmentInfoResponse.types[3].setBooleanValue(true);
		shipmentInfoResponse.types[3].setDoubleValue(113f);
		shipmentInfoResponse.types[3].setFloatValue(6f);
		for (int i = 4; i < 6; i++) {
			shipmentInfoResponse.types[i] = new AllTypes();
			shipmentInfoResponse.types[i].setBooleanValue(true);
			shipmentInfoResponse.types[i].setByteValue((byte) i);
			shipmentInfoResponse.types[i].setDoubleValue(1f * i);
			shipmentInfoResponse.types[i].setFloatValue(6f * i);
		}
		return shipmentInfoResponse;
	}
}
