/*
 * Turns space-bar events from MessageBus into push-to-talk callbacks. The constructor subscribes
 * to MessageBus; actionPerformed maps MicPTTSpaceButtonEvent id 1 to pressed and id 2 to released
 * on each registered listener. close clears the listeners and unsubscribes.
 */
package cnt.forcom.micpttdevice.impl;

import cnt.forcom.micpttdevice.PTTSource;
import cnt.forcom.utils.MessageBus;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Collection;
import java.util.LinkedList;

public class SpaceButtonPTTSource implements PTTSource ,ActionListener{


	private final Collection<PTTSourceListener> listeners = new LinkedList<>();
	private void pressed(){
		for(PTTSourceListener e:listeners){
			e.pressed();
		}
	}
	private void released(){
		for(PTTSourceListener e:listeners){
			e.released();
		}
	}
	public SpaceButtonPTTSource() {
		MessageBus.addListener(this);
	}
	
	@Override
	public void addPTTSourceListener(PTTSourceListener l) {
		if(l==null)throw new IllegalArgumentException("l == null");
		this.listeners.add(l);
	}
	@Override
	public void close() {
		// Drops the listeners and leaves MessageBus.
		this.listeners.clear();
		MessageBus.delListener(this);
	}
	@Override
	public void removePTTSourceListener(PTTSourceListener l) {
		if(l==null)throw new IllegalArgumentException("l == null");
		this.listeners.remove(l);
	}
	@Override
	public void setPttLED(boolean state) {
		
	}
	
	@Override
	public void actionPerformed(ActionEvent e) {
		// Other event types and other ids are ignored.
		if(e instanceof MicPTTSpaceButtonEvent){
			if(!this.listeners.isEmpty()){
				if(e.getID() == 1){
					this.pressed();
				}else if(e.getID() == 2){
					this.released();
				}
			}
		}
	}
	
	/**
	 * This single name is what PTTSourceFactory matches when it chooses this source.
	 */
	public static String[] getAvailablePTTSources() {
		String[] av = new String[1];
		av[0] = "ПРОБЕЛ";
		return av;
	}	
}
