/*
 * Background thread that waits for an asynchronous SOAP call, animating the stop action while it
 * polls the call's Future, then records the end time and hands itself to the dialog on the UI
 * thread. The waiter must be set before start, or run returns at once; a start time must be set
 * before the dialog reads getExecutionMilliseconds.
 */
package eu.belmetia.soapgui.soap;

import eu.belmetia.soapgui.graphics.Graphics;
import eu.belmetia.soapgui.soapgui_pr.RequestDialog;

import java.util.Date;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;

import javax.xml.soap.SOAPMessage;
import javax.xml.ws.AsyncHandler;
import javax.xml.ws.Response;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.swt.widgets.Display;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Handle asynchronous SOAP responses
 */
public class ResponseHandler extends Thread implements AsyncHandler<SOAPMessage> {

	private static Logger LOG = LoggerFactory.getLogger(ResponseHandler.class);
	
	private Response<SOAPMessage> response;
	private Future<SOAPMessage> waiter;
	private RequestDialog dialog;
	private Display display;
	private Date startTime;
	private Date endTime;
	/**
	 * Poll interval in milliseconds and number of polls so far; together they slow polling as the
	 * wait grows.
	 */
	private int sleepDuration;
	private int count;
	private Action stopper;
	
	public ResponseHandler(RequestDialog dialog, Display display, Action stopper) {
		this.dialog = dialog;
		this.display = display;
		this.stopper = stopper;
		sleepDuration = 1;
		count = 0;
	}
		// AsyncHandler callback, stores the received response
		public void handleResponse(Response<SOAPMessage> res) {
			response = res;
		}

		public Response<SOAPMessage> getResponse() {
			return response;
		}

		public void setResponse(Response<SOAPMessage> response) {
			this.response = response;
		}
		
		public void setResponseWaiter(Future<SOAPMessage> waiter) {
			this.waiter = waiter;
		}

		/**
		 * Blocks until the call finishes; an interrupted wait yields null and a failed call
		 * rethrows its original cause.
		 */
		public SOAPMessage getWaitedMessage() throws Throwable  {
			try {
				return waiter.get();
			} catch (InterruptedException e) {
				return null;
			} catch (ExecutionException e) {
				e.printStackTrace();
	            LOG.trace("Error :{}", e.getMessage());
				throw e.getCause();
			}
		}

		public long getExecutionMilliseconds() {
			return (endTime.getTime() - startTime.getTime());
		}

		public void setStartTime(Date startTime) {
			// Copied so later changes to the caller's Date don't shift the measured time.
			this.startTime = startTime != null ? (Date) startTime.clone() : null;
		}
		@Override
		public void run()  {
			// Kept because this inside the anonymous Runnable would mean the Runnable.
			final ResponseHandler current = this;
			if (waiter != null) {
				while ( !waiter.isDone() ) {
					try {
						// poll less often the longer the request takes
						switch (count) {
						case 70: sleepDuration = 10; break;
						case 80: sleepDuration = 100; break;
						case 100: sleepDuration = 200; break;
						case 120: sleepDuration = 400; break;
						}
						count++;
						// Shows stop1, stop2, stop3, stop0 in turn on successive polls.
						stopper.setImageDescriptor(ImageDescriptor.createFromFile(Graphics.class, "icons/stop" + count % 4 + ".gif"));
						sleep(sleepDuration);
					} catch (InterruptedException e) {
						// Interrupts are swallowed, so only completion or cancellation of the
						// Future ends the loop.
						e.printStackTrace();
					}
				}
				endTime = new Date();
				display.asyncExec(new Runnable() {
					@Override
					public void run()  {
						try {
							dialog.handleResponse(current);
						} catch (Exception e) {
				            LOG.debug("Error :", e);
						}
					}
				});
			}
		}
		public void cancel() {
			if (waiter != null) {
				// A cancelled Future counts as done, so run still leaves its loop and passes the
				// handler to the dialog.
				waiter.cancel(true);
			}
		}

}
