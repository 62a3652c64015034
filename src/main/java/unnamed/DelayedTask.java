package unnamed;

import java.util.TimerTask;

import javax.microedition.lcdui.Displayable;

import tap.TAP;

/**
 * Timer callback for a RequestSender, either resending the request or handling a timeout.
 */
class DelayedTask extends TimerTask {
	private byte data[];
	private RequestSender owner;
	private boolean restart;
	
	public DelayedTask(RequestSender owner, byte[] data, boolean restart) {
		this.data = data;
		this.owner = owner;
		this.restart = restart;
	}

	public void run() {
		if (restart) {
			// The request is resent only if no response has begun. The same bytes go out on a
			// fresh sender thread after the owner is cancelled.
			if (!owner.responseStarted) {
				owner.cancel();
				RequestSender p = new RequestSender();
				p.request = data;
				p.pending = true;
				new Thread(p).start();
			}
		} else {
			TAP display = TAP.getInstance();
			display.message = TAP.stringTable[24];
			Displayable current = null;
			if (owner.retry)
				display.loadNextServer();
			else {
				// On a timeout with no retry, the current screen is reset and the owner is marked
				// cancelled.
				display.errorCode = -1000;
				if (display.currentScreen instanceof Displayable) {
					if (display.currentScreen instanceof GameCanvas)
						((GameCanvas)display.currentScreen).reset();
					current = display.currentScreen;
				}
				display.showCanvas(current,false);

				owner.cancelled = true;
			}
			owner.app.inboundBytes = null;
		}
	}	
}
