package unnamed;

import java.util.TimerTask;

import javax.microedition.lcdui.Displayable;

import tap.TAP;

/**
 * Timer callback for a RequestSender, either resending the request or handling a timeout.
 */
class DelayedTask extends TimerTask {
	private byte request[];
	private RequestSender owner;
	private boolean resend;
	
	public DelayedTask(RequestSender owner, byte[] request, boolean resend) {
		this.request = request;
		this.owner = owner;
		this.resend = resend;
	}

	public void run() {
		if (resend) {
			// The request is resent only if no response has begun. The same bytes go out on a
			// fresh sender thread after the owner is cancelled.
			if (!owner.responseStarted) {
				owner.cancel();
				RequestSender sender = new RequestSender();
				sender.request = request;
				sender.pending = true;
				new Thread(sender).start();
			}
		} else {
			TAP app = TAP.getInstance();
			app.message = TAP.stringTable[24];
			Displayable current = null;
			if (owner.nextServerOnFailure)
				app.loadNextServer();
			else {
				// On a timeout with no nextServerOnFailure, the current screen is reset and the owner is marked
				// cancelled.
				app.errorCode = -1000;
				if (app.currentScreen instanceof Displayable) {
					if (app.currentScreen instanceof GameCanvas)
						((GameCanvas)app.currentScreen).reset();
					current = app.currentScreen;
				}
				app.showError(current,false);

				owner.cancelled = true;
			}
			owner.app.inboundBytes = null;
		}
	}	
}
