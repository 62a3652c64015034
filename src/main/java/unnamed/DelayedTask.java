package unnamed;

import java.util.TimerTask;

import javax.microedition.lcdui.Displayable;

import tap.TAP;

/**
 * Timer callback for a PacketSender, either resending the request or handling a timeout.
 */
class DelayedTask extends TimerTask {
	private byte data[];
	private PacketSender owner;
	private boolean restart;
	
	public DelayedTask(PacketSender owner, byte[] data, boolean restart) {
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
				PacketSender p = new PacketSender();
				p.request = data;
				p.pending = true;
				new Thread(p).start();
			}
		} else {
			TAP display = TAP.display();
			display.statusText = TAP.strings[24];
			Displayable current = null;
			if (owner.retry)
				display.goBack();
			else {
				// On a timeout with no retry, the current screen is reset and the owner is marked
				// cancelled.
				display.pendingCode = -1000;
				if (display.current instanceof Displayable) {
					if (display.current instanceof GameCanvas)
						((GameCanvas)display.current).reset();
					current = (Displayable)display.current;
				}
				display.setDisplay(current,false);

				owner.cancelled = true;
			}
			owner.app.pendingInput = null;
		}
	}	
}
